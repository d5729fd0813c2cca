/*
 * Orders query results by time, newest first.
 */
package com.ralledor.framework.report.util;

import com.ralledor.framework.report.dto.QueryResultDto;

import java.io.Serializable;
import java.util.Comparator;

public class QueryResultDtoComparator implements Comparator<QueryResultDto>,Serializable {

    private static final long serialVersionUID = -1409390452329853141L;

    @Override
    public int compare(QueryResultDto o1, QueryResultDto o2) {
        // A larger time sorts earlier, so an ascending sort lists the latest result first; equal
        // times compare as 0.
        if(o1.getTime() > o2.getTime()){
            return -1;
        }else if(o1.getTime() < o2.getTime()){
            return 1;
        }else{
            return 0;
        }
    }

}
