package com.google.firebase.events;

// Stand-in for Firebase's event publisher type: com.google.firebase.components.EventBus and
// RestrictedComponentContainer.RestrictedPublisher implement it and RestrictedComponentContainer uses
// it as a lookup key; nothing calls a member through it.
public interface Publisher {
}
