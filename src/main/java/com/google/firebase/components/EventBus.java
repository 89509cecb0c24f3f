package com.google.firebase.components;

import androidx.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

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
 * Handlers are kept per class key, each paired with the executor it runs on. While pendingEvents
 * is non-null, publish only queues. Once enablePublishingAndFlushPending sets it to null, events go
 * straight to handlers.
 */
class EventBus implements Subscriber, Publisher {
   /**
    * Handlers registered through the two-argument subscribe run on this executor.
    */
   private final Executor defaultExecutor;

   @GuardedBy("this")
   private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap();
   // events are queued here until enablePublishingAndFlushPending flushes them
   @GuardedBy("this")
   private Queue<Event<?>> pendingEvents;

   EventBus(Executor executor) {
      // A new bus starts in queueing mode. Nothing reaches a handler until
      // enablePublishingAndFlushPending runs.
      this.pendingEvents = new ArrayDeque();
      this.defaultExecutor = executor;
   }

   /**
    * Returns the live entry set of the handler map, not a copy, or an empty set when the key has
    * no handlers. Iterating it later without the lock is allowed because ConcurrentHashMap
    * iterators never throw ConcurrentModificationException.
    */
   private synchronized Set<Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
      // Lookup uses the exact event type. Handlers registered for a supertype or an interface of
      // that type are not called.
      ConcurrentHashMap handlers = this.handlerMap.get(event.getType());
      Set result;
      if (handlers == null) {
         result = Collections.emptySet();
      } else {
         result = handlers.entrySet();
      }

      return result;
   }

   public void publish(Event<?> event) {
      // A null event throws NullPointerException before any queueing.
      Preconditions.checkNotNull(event);
      Object entries;
      // The queue check and the queue add share the lock with the swap in a(), so no event is
      // added to a queue that has already been detached.
      synchronized(this) {
         if (this.pendingEvents != null) {
            this.pendingEvents.add(event);
            return;
         }

         entries = this.getHandlers(event);
      }

      // Dispatch runs outside the lock, so the handlers' executors are never called while this
      // monitor is held.
      Iterator iterator = ((Set)entries).iterator();

      // Each handler gets its own task on its own executor. Handlers on different executors may
      // run in any order relative to each other.
      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         ((Executor)entry.getValue()).execute(EventDispatch.of(entry, event));
      }

   }

   /**
    * Registering the same handler again for a type replaces its executor. It does not add a second
    * entry.
    */
   public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
      Preconditions.checkNotNull(type);
      Preconditions.checkNotNull(handler);
      Preconditions.checkNotNull(executor);
      // The inner map for a type is created on first subscription and kept from then on.
      if (!this.handlerMap.containsKey(type)) {
         this.handlerMap.put(type, new ConcurrentHashMap());
      }

      ((ConcurrentHashMap)this.handlerMap.get(type)).put(handler, executor);
   }

   public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
      this.subscribe(type, this.defaultExecutor, handler);
   }

   /**
    * The queue is detached under the lock and replayed outside it, in insertion order. After this,
    * pendingEvents stays null, so calling it again does nothing.
    */
   final void enablePublishingAndFlushPending() {
      Queue pending = null;
      synchronized(this) {
         if (this.pendingEvents != null) {
            pending = this.pendingEvents;
            this.pendingEvents = null;
         }

      }

      if (pending != null) {
         Iterator iterator = pending.iterator();

         while(iterator.hasNext()) {
            // pendingEvents is already null here, so other threads now dispatch directly. Their
            // events can reach handlers before older queued ones.
            this.publish((Event)iterator.next());
         }

      }
   }
}
