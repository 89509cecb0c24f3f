package com.google.firebase.components;

final class r implements c.c.c.f.a {
   private final c_2 a;
   private final b_2 b;

   private r(c_2 factory, b_2 container) {
      this.a = factory;
      this.b = container;
   }

   public static c.c.c.f.a a(c_2 factory, b_2 container) {
      return new r(factory, container);
   }

   public final Object get() {
      return this.a.a(this.b);
   }
}
