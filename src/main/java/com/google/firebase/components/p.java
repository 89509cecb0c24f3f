package com.google.firebase.components;

import java.util.Map;

/**
 * Calls the handler stored as the entry's key with the event. The entry's value is not used here.
 */
final class p implements Runnable {
   private final Map.Entry a;
   private final c.c.c.e.a b;

   private p(Map.Entry entry, c.c.c.e.a event) {
      this.a = entry;
      this.b = event;
   }

   public static Runnable a(Map.Entry entry, c.c.c.e.a event) {
      return new p(entry, event);
   }

   public final void run() {
      ((c.c.c.e.b_2)this.a.getKey()).a(this.b);
   }
}
