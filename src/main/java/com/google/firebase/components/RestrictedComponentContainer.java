package com.google.firebase.components;

import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Limits lookups on delegateContainer to the declared dependencies. get() allows only types in
 * allowedDirectInterfaces, and getProvider() only types in allowedProviderInterfaces. Anything else
 * throws IllegalArgumentException.
 */
final class RestrictedComponentContainer extends AbstractComponentContainer {
   private final ComponentContainer delegateContainer;
   private final Set<Class<?>> allowedDirectInterfaces;
   private final Set<Class<?>> allowedProviderInterfaces;
   private final Set<Class<?>> allowedPublishedEvents;

   /**
    * The allowed sets are built once here, from a snapshot of the component's dependencies.
    */
   RestrictedComponentContainer(Component<?> component, ComponentContainer container) {
      HashSet directTypes = new HashSet();
      HashSet providerTypes = new HashSet();
      Iterator iterator = component.getDependencies().iterator();

      while(iterator.hasNext()) {
         Dependency dependency = (Dependency)iterator.next();
         // Each dependency goes into exactly one set, chosen by isDirectInjection(). So a type is requestable
         // directly or as a provider, not both, unless it is declared twice.
         if (dependency.isDirectInjection()) {
            directTypes.add(dependency.getInterface());
         } else {
            providerTypes.add(dependency.getInterface());
         }
      }

      // Published events make Publisher directly requestable even when no dependency declares it.
      if (!component.getPublishedEvents().isEmpty()) {
         directTypes.add(Publisher.class);
      }

      this.allowedDirectInterfaces = Collections.unmodifiableSet(directTypes);
      this.allowedProviderInterfaces = Collections.unmodifiableSet(providerTypes);
      // This is the component's own set, not a copy.
      this.allowedPublishedEvents = component.getPublishedEvents();
      this.delegateContainer = container;
   }

   public final <T> T get(Class<T> type) {
      // Class equality is exact, so a subtype or supertype of a declared interface is refused.
      if (!this.allowedDirectInterfaces.contains(type)) {
         throw new IllegalArgumentException(String.format("Requesting %s is not allowed.", type));
      } else {
         // The delegate is only asked once the check has passed, so a refused type never reaches
         // it.
         Object instance = this.delegateContainer.get(type);
         // the publisher is handed out wrapped together with the component's published types
         return (T)(type.equals(Publisher.class) ? new RestrictedPublisher(this.allowedPublishedEvents, (Publisher)instance) : instance);
      }
   }

   public final <T> Provider<T> getProvider(Class<T> type) {
      if (!this.allowedProviderInterfaces.contains(type)) {
         throw new IllegalArgumentException(String.format("Requesting Provider<%s> is not allowed.", type));
      } else {
         // Providers are returned from the delegate as they are. Only a direct Publisher request
         // gets wrapped.
         return this.delegateContainer.getProvider(type);
      }
   }

   static final class RestrictedPublisher implements Publisher {
      public RestrictedPublisher(Set<Class<?>> types, Publisher publisher) {
      }
   }
}
