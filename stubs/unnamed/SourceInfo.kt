// Stand-in for Compose runtime's SourceInfo, which ComposeStackTraceFrame (a class of a newer
// runtime, 1.10 or later) holds. The built runtime 1.8.2 has neither class. ComposeStackTraceFrame
// only stores, compares, hashes and prints it, so this is an opaque class.
package unnamed

class SourceInfo
