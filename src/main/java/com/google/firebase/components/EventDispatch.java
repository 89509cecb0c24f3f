/*
 * Wraps one event and one handler entry from EventBus into a Runnable. EventBus hands it to the
 * entry's executor, and run passes the event to the entry's handler key.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

final class EventDispatch implements Runnable {
   private final Map.Entry entry;
   private final Event event;

   private EventDispatch(Map.Entry entry, Event event) {
      this.entry = entry;
      this.event = event;
   }

   public static Runnable of(Map.Entry entry, Event event) {
      return new EventDispatch(entry, event);
   }

   public final void run() {
      ((EventHandler)this.entry.getKey()).handle(this.event);
   }
}
