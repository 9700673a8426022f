package com.dorsabex.yuanyintang.service;

/**
 * Js播放
 */

public class JsPlay {
}
