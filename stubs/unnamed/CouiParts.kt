// Stand-in for a COUI-Kit type that CouiFloatingShadow names: the floating-surface layout it holds.
// COUI-Kit is not on the registry and its body is not in the tree; CouiFloatingShadow only stores,
// compares, hashes and prints it, so this is an opaque class.
package unnamed

class CouiFloatingLayout
