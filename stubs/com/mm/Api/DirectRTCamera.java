package com.mm.Api;

/** Stand-in for the media API's live camera. */
public class DirectRTCamera extends DirectBaseCamera {
}
