package com.mm.Api;

/** Stand-in for the media API's camera: what a player window plays. */
public abstract class Camera {
}
