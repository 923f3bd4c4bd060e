/*
 * Shared singleton: a chains of(value, false) onto base through d, while b returns of(o2.i, true).
 */
package unnamed;

public final class uf implements tf {
   public static final uf a = new uf();

   @Override
   public final cy0 a(cy0 base, md value) {
      return base.d(new of(value, false));
   }

   public final cy0 b() {
      return new of(o2.i, true);
   }
}
