package com.seldato.book.service;

/**
 * 视频播放后台服务
 */

public class VideoPlayService extends VideoService {
}
