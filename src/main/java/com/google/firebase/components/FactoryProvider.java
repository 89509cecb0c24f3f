/*
 * Provider that calls the factory with the container again on every get and caches nothing. Lazy
 * wraps it so that the factory is called at most once.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class FactoryProvider implements Provider {
   private final ComponentFactory factory;
   private final ComponentContainer container;

   private FactoryProvider(ComponentFactory factory, ComponentContainer container) {
      this.factory = factory;
      this.container = container;
   }

   public static Provider of(ComponentFactory factory, ComponentContainer container) {
      return new FactoryProvider(factory, container);
   }

   public final Object get() {
      return this.factory.create(this.container);
   }
}
