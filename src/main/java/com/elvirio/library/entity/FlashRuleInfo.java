package com.elvirio.library.entity;

/**
 * Cached flash chat rule of one target for one day, read back with Gson (an empty cache is "{}").
 */
public class FlashRuleInfo {
}
