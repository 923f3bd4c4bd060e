/*
 * Holds a composition local built from DefaultFactory(13) and a function that provides a value to
 * content through it, skipping work when neither changed.
 */
package unnamed;

public abstract class LocalValueProvider {
   public static final mt1 local;

   static {
      DefaultFactory factory = new DefaultFactory(13);
      local = new mt1(factory);
   }

   // Provides the value to the content through the composition local
   public static final void provide(jq value, jf0 content, zm composer, int changed) {
      bg0 composerImpl = (bg0) composer;
      composerImpl.Y(-1706236181);
      // Example: with changed 0, an unchanged value adds 2 and unchanged content adds 16; dirty 18
      // gives (18 & 0x13) == 18, so the body is skipped.
      int dirty = (composerImpl.h(value) ? 4 : 2) | changed;
      if ((changed & 0x30) == 0) {
         dirty |= composerImpl.h(content) ? 32 : 16;
      }

      if (composerImpl.O(dirty & 1, (dirty & 0x13) != 18)) {
         mm0.a(local.a(value), content, composerImpl, dirty & 0x70 | 8);
      } else {
         composerImpl.R();
      }

      if1 scope = composerImpl.r();
      if (scope != null) {
         // The restart block keeps the original arguments so this call can be repeated later.
         scope.d = new RestartBlock(value, content, changed, 9);
      }
   }
}
