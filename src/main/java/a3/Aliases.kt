package a3

/** The logger facade's names of the log record and its level. */
typealias b_2 = transport.LogEntry
typealias c_2 = logging.LogLevel
