package com.google.firebase.components;

final class q<T> implements c.c.c.f.a<T> {
   /**
    * Marks "not yet created", so that even a null result is cached.
    */
   private static final Object c = new Object();
   private volatile c.c.c.f.a<T> b;
   private volatile Object a;

   q(c_2<T> factory, b_2 container) {
      this.a = q.c;
      this.b = r.a(factory, container);
   }

   // creates the value once and then drops the delegate
   public final T get() {
      Object result = this.a;
      // The unlocked volatile read skips the lock once a value exists. The second check stops two
      // threads from both calling the delegate.
      if (result == q.c) {
         synchronized(this) {
            result = this.a;
            if (result == q.c) {
               result = this.b.get();
               this.a = result;
               this.b = null;
            }
         }
      }

      return (T)result;
   }
}
