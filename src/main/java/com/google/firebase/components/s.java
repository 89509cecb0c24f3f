package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Limits lookups on container d to the declared dependencies. a() allows only types in a, and b()
 * allows only types in b. Anything else throws IllegalArgumentException.
 */
final class s extends i {
   private final b_2 d;
   private final Set<Class<?>> a;
   private final Set<Class<?>> b;
   private final Set<Class<?>> c;

   s(com.google.firebase.components.a<?> component, b_2 container) {
      HashSet directTypes = new HashSet();
      HashSet providerTypes = new HashSet();
      Iterator iterator = component.b().iterator();

      while(iterator.hasNext()) {
         e_2 dependency = (e_2)iterator.next();
         // Each dependency goes into exactly one set, chosen by c(). So a type is requestable
         // directly or as a provider, not both, unless it is declared twice.
         if (dependency.c()) {
            directTypes.add(dependency.a());
         } else {
            providerTypes.add(dependency.a());
         }
      }

      // A non-empty d() makes c_2 directly requestable even when no dependency declares it.
      if (!component.d().isEmpty()) {
         directTypes.add(c.c.c.e.c_2.class);
      }

      this.a = Collections.unmodifiableSet(directTypes);
      this.b = Collections.unmodifiableSet(providerTypes);
      this.c = component.d();
      this.d = container;
   }

   public final <T> T a(Class<T> type) {
      if (!this.a.contains(type)) {
         throw new IllegalArgumentException(String.format("Requesting %s is not allowed.", type));
      } else {
         Object instance = this.d.a(type);
         // the publisher is handed out wrapped together with the component's published types
         return (T)(type.equals(c.c.c.e.c_2.class) ? new s.a(this.c, (c.c.c.e.c_2)instance) : instance);
      }
   }

   public final <T> c.c.c.f.a<T> b(Class<T> type) {
      if (!this.b.contains(type)) {
         throw new IllegalArgumentException(String.format("Requesting Provider<%s> is not allowed.", type));
      } else {
         return this.d.b(type);
      }
   }

   static final class a implements c.c.c.e.c_2 {
      public a(Set<Class<?>> types, c.c.c.e.c_2 publisher) {
      }
   }
}
