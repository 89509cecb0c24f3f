package com.facebook.ads;

// Stand-in for Audience Network's Ad (ad service, not available here): what listeners are told about.
public interface Ad {
}
