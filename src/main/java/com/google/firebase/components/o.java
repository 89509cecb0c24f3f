package com.google.firebase.components;

import androidx.annotation.GuardedBy;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Handlers are kept per class key, each paired with the executor it runs on. While b is non-null,
 * a(event) only queues. Once a() sets b to null, events go straight to handlers.
 */
class o implements c.c.c.e.c_2, c.c.c.e.d_2 {
   private final Executor c;

   @GuardedBy("this")
   private final Map<Class<?>, ConcurrentHashMap<c.c.c.e.b_2<Object>, Executor>> a = new HashMap();
   // events are queued here until a() flushes them
   @GuardedBy("this")
   private Queue<c.c.c.e.a<?>> b;

   o(Executor executor) {
      this.b = new ArrayDeque();
      this.c = executor;
   }

   /**
    * Returns the live entry set of the handler map, not a copy, or an empty set when the key has
    * no handlers. Iterating it later without the lock is allowed because ConcurrentHashMap
    * iterators never throw ConcurrentModificationException.
    */
   private synchronized Set<Entry<c.c.c.e.b_2<Object>, Executor>> b(c.c.c.e.a<?> event) {
      ConcurrentHashMap handlers = (ConcurrentHashMap)this.a.get(event.a());
      Set result;
      if (handlers == null) {
         result = Collections.emptySet();
      } else {
         result = handlers.entrySet();
      }

      return result;
   }

   public void a(c.c.c.e.a<?> event) {
      com.google.android.gms.common.internal.q.a(event);
      Object entries;
      // The queue check and the queue add share the lock with the swap in a(), so no event is
      // added to a queue that has already been detached.
      synchronized(this) {
         if (this.b != null) {
            this.b.add(event);
            return;
         }

         entries = this.b(event);
      }

      // Dispatch runs outside the lock, so the handlers' executors are never called while this
      // monitor is held.
      Iterator iterator = ((Set)entries).iterator();

      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         ((Executor)entry.getValue()).execute(p.a(entry, event));
      }

   }

   /**
    * Registering the same handler again for a type replaces its executor. It does not add a second
    * entry.
    */
   public synchronized <T> void a(Class<T> type, Executor executor, c.c.c.e.b_2<? super T> handler) {
      com.google.android.gms.common.internal.q.a(type);
      com.google.android.gms.common.internal.q.a(handler);
      com.google.android.gms.common.internal.q.a(executor);
      if (!this.a.containsKey(type)) {
         this.a.put(type, new ConcurrentHashMap());
      }

      ((ConcurrentHashMap)this.a.get(type)).put(handler, executor);
   }

   public <T> void a(Class<T> type, c.c.c.e.b_2<? super T> handler) {
      this.a(type, this.c, handler);
   }

   /**
    * The queue is detached under the lock and replayed outside it, in insertion order. After this,
    * b stays null, so calling it again does nothing.
    */
   final void a() {
      Queue pending = null;
      synchronized(this) {
         if (this.b != null) {
            pending = this.b;
            this.b = null;
         }

      }

      if (pending != null) {
         Iterator iterator = pending.iterator();

         while(iterator.hasNext()) {
            this.a((c.c.c.e.a)iterator.next());
         }

      }
   }
}
