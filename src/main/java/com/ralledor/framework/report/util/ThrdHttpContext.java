/*
 * Holds one HttpContext per thread, so later code on that thread can read it without passing it
 * along.
 */
package com.ralledor.framework.report.util;

import com.huawei.bsp.roa.common.HttpContext;

/**
 * description : 线程上下文
 * 
 */
public class ThrdHttpContext
{
    private static ThreadLocal<HttpContext> contextMap = new ThreadLocal<HttpContext>();
    
    /**
     * 返回HttpContext，如果HttpContext为空，返回null
     */
    public static HttpContext getHttpContext()
    {
        return contextMap.get();
    }

    public static void setHttpContext(HttpContext httpContext)
    {
        contextMap.set(httpContext);
    }
    
    /**
     * Clear it at the end of a task so a pooled thread does not carry it into its next task.
     */
    public static void removeHttpContext()
    {
        contextMap.remove();
    }
    
   
}
