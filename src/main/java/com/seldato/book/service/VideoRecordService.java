package com.seldato.book.service;

/**
 * 视频录制后台服务
 */

public class VideoRecordService extends VideoService {

}
