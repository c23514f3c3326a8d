/* Stand-in for the C++ runtime library c++_shared that XLogWrapper loads: empty, as the xlog
 * Java stand-in does the logging. */
