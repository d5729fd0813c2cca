/*
 * Validates report export requests before any file is written, rejecting user-supplied names,
 * dates, condition ids and operands that contain shell or markup characters, that exceed length
 * limits or that are not numeric where numbers are required. checkExportReportContent checks the
 * image and report name, then calls checkQueryCondition. checkQueryCondition checks condition
 * names, the period and the dates, then passes the i conditions as type 1 and the p conditions as
 * type 2 to verifyXCondition. verifyXCondition checks each condition's fields and calls
 * checkCondition, which recurses through nested operand maps via handleLeftObj and handleRightObj.
 * Every check returns a negative value or false on the first failure, and nothing is kept between
 * calls.
 */
package com.ralledor.framework.report.util;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.ralledor.framework.report.dto.ConditionDto;
import com.ralledor.framework.report.dto.ExportReportContent;
import com.ralledor.framework.report.dto.ExportReportTemplate;
import com.ralledor.framework.report.dto.OCondition;
import com.ralledor.framework.report.dto.QueryConditionDto;
import com.ralledor.framework.report.dto.XCondition;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报表参数的检查工具
 */
public final class ExportReportParamCheckUtils {
    private static final Logger logger = LoggerFactory.getLogger(ExportReportParamCheckUtils.class);

    /**
     * A string matches only if it contains none of CR, LF, double quote, semicolon, caret, pipe,
     * ampersand, angle brackets, square brackets or backtick; the empty string matches.
     */
    private static final String INPUTFORBIDDENSTR = "^[^\\r\\n\";\\^\\|\\&><\\[\\]\\`]*$";

    /**
     * Group condition ids must be one or more word characters (letters, digits, underscore), e.g.
     * "grp_01".
     */
    private static final String GROUPREGEX = "\\w+";

    /**
     * Upper bound on the length of a condition's data unit string.
     */
    private static final int DATAUNIT_LENGTH = 30;

    private static final int MAX_OP_LEN = 10;

    /**
     * A query period longer than this many characters fails the query check.
     */
    private static final int MAX_PERIOD_LEN = 4;

    /**
     * Type code used for p conditions; i conditions use the literal 1, and the operand rules in
     * handleLeftObj and handleRightObj differ by this code.
     */
    private static final int CONDITION_TYPE_2 = 2;

    /**
     * For type 1 conditions, a string left operand longer than this many characters fails.
     */
    private static final int MAX_OBJ_LEN = 3;

    private static final String ILLEGAL_CHECKED = "illegal checked";

    /**
     * Keys under which a nested condition map holds its operator and operands; they are rebuilt
     * into a ConditionDto so the same checks run at every depth.
     */
    private static final String OP = "op";

    private static final String LEFT_OBJ = "left_op_obj";

    private static final String RIGHT_OBJ = "right_op_obj";

    private ExportReportParamCheckUtils() {
    }

    /**
     * 检查报表内容
     *
     * @param exportReportContent 待检查的报表内容
     * @return 检查通过返回true
     */
    public static boolean checkExportReportContent(ExportReportContent exportReportContent) {
        // A null content fails at once, so the later getters are never reached with a null
        // receiver.
        if (null == exportReportContent) {
            logger.error("exportReportContent is null ,check failed");
            return false;
        }
        // The image is optional: it is only checked when present, and then it must decode as a
        // Base64 image.
        if (exportReportContent.getImageStr() != null
                && !ExportReportFileUtils.isImageFromBase64(exportReportContent.getImageStr())) {
            logger.error("image is invalid ,check failed");
            return false;
        }
        if (isInvalidQueryName(exportReportContent.getSingleReportTemplate().getName())) {
            logger.error("report name is invalid,check failed: {}", exportReportContent.getSingleReportTemplate().getName());
            return false;
        }
        try {
            // Any non-negative total from checkQueryCondition passes, and a ServiceException
            // thrown while checking is logged and treated as a plain failure.
            if (checkQueryCondition(exportReportContent.getSingleReportTemplate().getQueryCondition()) >= 0) {
                return true;
            } else {
                logger.error("Query condition invalid,check failed");
                return false;
            }
        } catch (ServiceException e) {
            logger.error("Query condition invalid,check failed");
            return false;
        }
    }

    /**
     * Returns true only when every content's page length is at most Constants.PDFMAXQUERYNUM. A
     * null or empty template gives false. A missing "length" entry becomes the string "null",
     * which fails to parse and also gives false.
     */
    public static boolean checkPdfMaxQueryNum(ExportReportTemplate exportReportTemplate) {
        if (exportReportTemplate == null || exportReportTemplate.getExportReportContents() == null || exportReportTemplate
                .getExportReportContents().isEmpty()) {
            return false;
        }
        for (ExportReportContent exportReportContent : exportReportTemplate.getExportReportContents()) {
            try {
                int records = Integer.parseInt(String.valueOf(exportReportContent.getSingleReportTemplate()
                        .getQueryCondition().getPageDesc().get("length")));
                if (records <= Constants.PDFMAXQUERYNUM) {
                    continue;
                } else {
                    logger.error("export pdf records is above the {} ", Constants.PDFMAXQUERYNUM);
                    return false;
                }
            } catch (NumberFormatException e) {
                logger.error("Wrong Export Num:{}", e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * 查询条件的检查
     *
     * @param queryCondition 查询条件
     * @return 检查结果 如果小于0表示非法
     */
    public static int checkQueryCondition(QueryConditionDto queryCondition) throws ServiceException {
        // Names of the i and p conditions are checked first, so a bad name returns -1 before any
        // deeper field checks run.
        int res = checkIllegalConditionList(queryCondition.getIcondition());
        if (res < 0) {
            return -1;
        }
        res = checkIllegalConditionList(queryCondition.getPcondition());
        if (res < 0) {
            return -1;
        }

        List<OCondition> oCondition = queryCondition.getOcondition();
        if (oCondition != null) {
            for (OCondition ocondition : oCondition) {
                String queryName = ocondition.getName();
                if (isInvalidQueryName(queryName)) {
                    logger.error(ILLEGAL_CHECKED);
                    return -1;
                }
            }
        }
        if (queryCondition.getPeriod() != null) {
            if (queryCondition.getPeriod().length() > MAX_PERIOD_LEN) {
                logger.error(ILLEGAL_CHECKED);
                return -1;
            }
        }
        // String.valueOf turns a null date into "null", which contains no forbidden character, so
        // an absent date passes.
        if (!String.valueOf(queryCondition.getDateFrom()).matches(INPUTFORBIDDENSTR)) {
            logger.error(ILLEGAL_CHECKED);
            return -1;
        }
        if (!String.valueOf(queryCondition.getDateTo()).matches(INPUTFORBIDDENSTR)) {
            logger.error(ILLEGAL_CHECKED);
            return -1;
        }
        // The same i and p lists are walked a second time with full field checks. Each call yields
        // 0 or -1, so the sum is 0, -1 or -2, and callers treat any negative value as invalid.
        List<XCondition> iConditionList = queryCondition.getIcondition();
        int iRet = verifyXCondition(1, iConditionList);
        List<XCondition> pconditionList = queryCondition.getPcondition();
        int pRet = verifyXCondition(CONDITION_TYPE_2, pconditionList);
        logger.error("iRet:{} pRet:{}", iRet, pRet);
        return iRet + pRet;
    }

    /**
     * Returns -1 at the first invalid name and 0 otherwise; a null list counts as valid.
     */
    private static int checkIllegalConditionList(List<XCondition> conditions) {
        if (conditions != null) {
            for (XCondition condition : conditions) {
                String queryName = condition.getName();
                if (isInvalidQueryName(queryName)) {
                    logger.error(ILLEGAL_CHECKED);
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * A name is invalid when it is null, empty or all whitespace, or when it holds any forbidden
     * character, e.g. "a;b".
     */
    public static boolean isInvalidQueryName(String queryName) {
        return queryName == null || checkTrimEmpty(queryName) || !queryName.matches(INPUTFORBIDDENSTR);
    }

    /**
     * Returns true for the empty string, because the loop never runs.
     */
    private static boolean checkTrimEmpty(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ids of group conditions must match GROUPREGEX, and ids of other conditions must be all
     * digits; resTypeId must be all digits in both cases. The result is the value from the last
     * condition's checkCondition call, and since that is only ever 0 or -1, the method returns 0
     * when every condition passes, -1 on the first failure, and 0 for a null or empty list.
     */
    public static int verifyXCondition(int type, List<XCondition> xconditions) throws ServiceException {
        int ret = 0;
        if (xconditions != null) {
            for (XCondition xcondition : xconditions) {
                String id = xcondition.getId();
                String resTypeId = xcondition.getResTypeID();
                String name = xcondition.getName();
                if (xcondition.isIsgroup()) {
                    if (!id.matches(GROUPREGEX) || !StringUtils.isNumeric(resTypeId) || !name.matches(INPUTFORBIDDENSTR)) {
                        return -1;
                    }
                } else {
                    if (!StringUtils.isNumeric(id) || !StringUtils.isNumeric(resTypeId)
                            || !name.matches(INPUTFORBIDDENSTR)) {
                        return -1;
                    }
                }
                // The data unit is optional, but when present it must be at most 30 characters and
                // free of forbidden characters.
                String dataunit = xcondition.getDataunit();
                if (dataunit != null) {
                    if (dataunit.length() > DATAUNIT_LENGTH) {
                        return -1;
                    }
                }
                String visible = String.valueOf(xcondition.isVisible());
                if (!visible.matches(INPUTFORBIDDENSTR)) {
                    return -1;
                }
                if (dataunit != null) {
                    if (!dataunit.matches(INPUTFORBIDDENSTR)) {
                        return -1;
                    }
                }
                String formula = xcondition.getFormula();
                if (formula != null) {
                    if (!formula.matches(INPUTFORBIDDENSTR)) {
                        return -1;
                    }
                }
                ConditionDto conditionDto = xcondition.getCondition();
                // Each condition's result overwrites ret, so stopping at the first -1 is what
                // keeps a failure from being masked by a later pass.
                ret = checkCondition(type, conditionDto);
                if (ret == -1) {
                    return -1;
                }
            }
        }
        return ret;
    }

    /**
     * A null condition passes with 0. Only an operator longer than MAX_OP_LEN is tested against
     * the pattern. The left operand is checked first and a failure returns at once; the right
     * operand's result then replaces ret, so the return value is the right result when one was
     * checked and the left result otherwise.
     */
    public static int checkCondition(int type, ConditionDto conditionDto) throws ServiceException {
        if (conditionDto == null) {
            return 0;
        }
        String op = conditionDto.getOperator();
        if (op != null) {
            if (op.length() > MAX_OP_LEN) {
                if (!op.matches(INPUTFORBIDDENSTR)) {
                    logger.error("condition op invalid,check failed,op: {}", op);
                    return -1;
                }
            }
        }
        int ret = 0;
        Object leftobj = conditionDto.getLeftOpObject();
        if (leftobj != null) {
            ret = handleLeftObj(leftobj, type);
            if (ret < 0) {
                return ret;
            }
        }

        Object rightobj = conditionDto.getRightOpObject();
        if (rightobj != null) {
            // The literal string "null" as a right operand is treated as absent and skipped.
            if (!"null".equals(rightobj)) {
                ret = handleRightObj(rightobj, type);
            }
        }
        return ret;
    }

    /**
     * A string operand must be at most 3 characters for type 1 and free of forbidden characters
     * for type 2; for any other type code it passes. A LinkedHashMap operand is copied into a
     * fresh ConditionDto and checked recursively, so nested conditions of any depth are covered.
     * Operands of any other class, such as numbers, pass with 0.
     */
    private static int handleLeftObj(Object leftObj, int type) throws ServiceException {
        int ret = 0;
        if (leftObj instanceof String) {
            if (type == 1) {
                if (leftObj.toString().length() > MAX_OBJ_LEN) {
                    logger.error("condition leftobj invalid,check failed,leftobj: {}", leftObj.toString());
                    return -1;
                }
            } else if (type == CONDITION_TYPE_2) {
                if (!leftObj.toString().matches(INPUTFORBIDDENSTR)) {
                    logger.error("condition leftobj invalid,check failed,leftobj: {}", leftObj.toString());
                    return -1;
                }
            }
        } else if (leftObj instanceof LinkedHashMap) {
            LinkedHashMap<?, ?> lkMap = (LinkedHashMap<?, ?>) leftObj;
            ConditionDto leftConDto = new ConditionDto();
            if (lkMap.get(OP) != null) {
                leftConDto.setOperator(lkMap.get(OP).toString());
            }
            if (lkMap.get(LEFT_OBJ) != null) {
                leftConDto.setLeftOpObject(lkMap.get(LEFT_OBJ));
            }
            if (lkMap.get(RIGHT_OBJ) != null) {
                leftConDto.setRightOpObject(lkMap.get(RIGHT_OBJ));
            }
            ret = checkCondition(type, leftConDto);
            if (ret < 0) {
                logger.error("condition checkCondition invalid,check failed");
                return -1;
            }
        }
        return ret;
    }

    /**
     * For type 1 a string operand must satisfy isNumeric, e.g. "-12.5" passes and "abc" fails. For
     * type 2 it must be free of forbidden characters. Maps are rebuilt and checked recursively as
     * in handleLeftObj, and other classes pass with 0.
     */
    private static int handleRightObj(Object rightObj, int type) throws ServiceException {
        int ret = 0;
        if (rightObj instanceof String) {
            if (type == 1) {
                if (!isNumeric(rightObj.toString())) {
                    logger.error("rightobj checkCondition invalid,check failed {}", rightObj.toString());
                    return -1;
                }
            } else if (type == CONDITION_TYPE_2) {
                if (!rightObj.toString().matches(INPUTFORBIDDENSTR)) {
                    logger.error("rightobj checkCondition invalid,check failed {}", rightObj.toString());
                    return -1;
                }
            }
        } else if (rightObj instanceof LinkedHashMap) {
            LinkedHashMap<?, ?> lkMap = (LinkedHashMap<?, ?>) rightObj;
            ConditionDto rightConDto = new ConditionDto();
            if (lkMap.get(OP) != null) {
                rightConDto.setOperator(lkMap.get(OP).toString());
            }
            if (lkMap.get(LEFT_OBJ) != null) {
                rightConDto.setLeftOpObject(lkMap.get(LEFT_OBJ));
            }
            if (lkMap.get(RIGHT_OBJ) != null) {
                rightConDto.setRightOpObject(lkMap.get(RIGHT_OBJ));
            }
            ret = checkCondition(type, rightConDto);
            if (ret < 0) {
                logger.error("condition checkCondition invalid,check failed");
                return -1;
            }
        }
        return ret;
    }

    /**
     * Accepts an optional sign, optional digits, an optional dot and at least one trailing digit,
     * e.g. "42", "+3.5" and ".5" match, while "5.", "" and "1e3" do not. The pattern is compiled
     * again on each call.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*\\.?[0-9]+$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
}
