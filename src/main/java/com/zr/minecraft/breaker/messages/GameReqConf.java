/*
 * Carries no fields, so its type alone conveys the message.
 */
package com.zr.minecraft.breaker.messages;

public class GameReqConf {
}
