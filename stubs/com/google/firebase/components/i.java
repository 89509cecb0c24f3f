package com.google.firebase.components;

// Stand-in for Firebase's abstract component container, the base of com.google.firebase.components.s.
abstract class i implements b_2 {
}
