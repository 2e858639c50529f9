package com.pritatia.game.common.types;

/**
 * The user's profile as the session holds it.
 */
public class UserInfo {
}
