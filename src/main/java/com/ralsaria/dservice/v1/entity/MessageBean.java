package com.ralsaria.dservice.v1.entity;

/**
 * EventBus消息
 */
public class MessageBean {
}
