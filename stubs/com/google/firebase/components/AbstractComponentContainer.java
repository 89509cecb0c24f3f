package com.google.firebase.components;

// Stand-in for Firebase's abstract component container, the base of RestrictedComponentContainer.
abstract class AbstractComponentContainer implements ComponentContainer {
}
