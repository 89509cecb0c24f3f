/*
 * Provider that builds its value on the first get and returns that same value afterwards, using
 * double-checked locking on volatile fields.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class Lazy<T> implements Provider<T> {
   /**
    * Marks the not-yet-created state, so a factory result of null is still cached rather than
    * rebuilt.
    */
   private static final Object UNINITIALIZED = new Object();
   private volatile Provider<T> provider;
   private volatile Object instance;

   Lazy(ComponentFactory<T> factory, ComponentContainer container) {
      this.instance = Lazy.UNINITIALIZED;
      this.provider = FactoryProvider.of(factory, container);
   }

   // creates the value once and then drops the delegate
   public final T get() {
      Object result = this.instance;
      if (result == Lazy.UNINITIALIZED) {
         synchronized(this) {
            // Read again under the lock: another thread may have created the value between the
            // first check and getting the lock.
            result = this.instance;
            if (result == Lazy.UNINITIALIZED) {
               result = this.provider.get();
               this.instance = result;
               this.provider = null;
            }
         }
      }

      return (T)result;
   }
}
