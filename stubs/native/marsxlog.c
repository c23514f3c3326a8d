/* Stand-in for Tencent Mars libmarsxlog (not served): empty, as the xlog Java stand-in
 * (com.tencent.mars.xlog.Xlog) does the logging. */
