package com.velvolix.casting.myreceiver;

// Starts one ffmpeg job (fun: FFMpegEx's method number) in MyFFmpegService; the result comes back
// as a broadcast.
interface MYFFmepg {
	int startFFmpeg(String input, String output, String music, String srcfile, int fun);
}
