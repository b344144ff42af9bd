// Replacement for the native ffmpeg_jni library (not served): hands each method on to Debian's ffmpeg.
#include <errno.h>
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

/* Top square of the upright picture (ffmpeg applies the recording's rotation first). */
#define SQUARE "crop=w='min(iw,ih)':h='min(iw,ih)':x=0:y=0"

static int wait_for(pid_t pid)
{
	int status;
	while (waitpid(pid, &status, 0) < 0)
		if (errno != EINTR)
			return -1;
	return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

/* Runs argv (NULL-terminated) and returns its exit status, -1 if it could not be run. */
static int run(char *const argv[])
{
	pid_t pid = fork();
	if (pid < 0)
		return -1;
	if (pid == 0) {
		execvp(argv[0], argv);
		_exit(127);
	}
	return wait_for(pid);
}

/* Duration of a media file in seconds, as ffprobe prints it ("" if unknown). */
static void duration(const char *path, char *out, size_t size)
{
	int fd[2];
	size_t len = 0;
	ssize_t n;
	out[0] = 0;
	if (pipe(fd))
		return;
	pid_t pid = fork();
	if (pid == 0) {
		dup2(fd[1], 1);
		close(fd[0]);
		close(fd[1]);
		execlp("ffprobe", "ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
		       "default=noprint_wrappers=1:nokey=1", path, (char *)NULL);
		_exit(127);
	}
	close(fd[1]);
	while (pid > 0 && len < size - 1 && (n = read(fd[0], out + len, size - 1 - len)) > 0)
		len += n;
	close(fd[0]);
	out[len] = 0;
	out[strcspn(out, "\r\n")] = 0;
	if (pid < 0 || wait_for(pid) != 0 || atof(out) <= 0)
		out[0] = 0;
}

/*
 * 1 (PlayActivity, for the preview): the recording (in) as it is recorded - its picture stream
 *   copied with its rotation, its own sound - cut to the length of the plot's voice track (music),
 *   which the preview plays beside it.
 * 0 (ReleaseActivity, no track): the recording cropped to a square mp4.
 * 10 (ReleaseActivity, DO_ALL): the square crop with the subtitles (srt) burnt in and the recording's
 *   sound mixed with the track. Without a usable subtitle file, or when the subtitles filter fails,
 *   it goes on without subtitles; a recording without sound gets the track alone.
 */
static int convert(const char *in, const char *out, const char *music, const char *srt, int method)
{
	char *a[40];
	int n = 0, ret = -1;
	a[n++] = "ffmpeg";
	a[n++] = "-nostdin";
	a[n++] = "-y";
	a[n++] = "-v";
	a[n++] = "error";
	a[n++] = "-i";
	a[n++] = (char *)in;
	if (method == 1) {
		char len[64];
		duration(music, len, sizeof len);
		if (len[0]) {
			a[n++] = "-t";
			a[n++] = len;
		}
		char *rest[] = { "-map", "0:v:0", "-map", "0:a?", "-c:v", "copy", "-c:a", "aac",
				 (char *)out, NULL };
		memcpy(a + n, rest, sizeof rest);
		return run(a);
	}
	if (method == 0) {
		char *rest[] = { "-map", "0:v:0", "-map", "0:a?", "-vf", SQUARE, "-c:v", "libx264", "-preset",
				 "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-movflags", "+faststart",
				 (char *)out, NULL };
		memcpy(a + n, rest, sizeof rest);
		return run(a);
	}
	if (method != 10)
		return -1;
	a[n++] = "-i";
	a[n++] = (char *)music;
	/* The subtitles filter gets a link with a plain name, so the path needs no filter escaping. */
	char link[256] = "";
	static int count;
	const char *tmp = getenv("TMPDIR");
	char *target = srt[0] ? realpath(srt, NULL) : NULL;
	if (target && access(target, R_OK) == 0) {
		snprintf(link, sizeof link, "%s/ffmpeg_jni_%d_%d.srt", tmp ? tmp : "/tmp", (int)getpid(), ++count);
		unlink(link);
		if (symlink(target, link))
			link[0] = 0;
	}
	free(target);
	for (int subs = link[0] != 0; subs >= 0 && ret != 0; subs--) {
		for (int mix = 1; mix >= 0 && ret != 0; mix--) {
			char graph[512];
			snprintf(graph, sizeof graph, "[0:v]" SQUARE "%s%s[v];%s", subs ? ",subtitles=" : "",
				 subs ? link : "", mix ? "[0:a][1:a]amix=inputs=2:duration=first[a]" : "[1:a]anull[a]");
			char *rest[] = { "-filter_complex", graph, "-map", "[v]", "-map", "[a]", "-shortest", "-c:v",
					 "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac",
					 "-movflags", "+faststart", (char *)out, NULL };
			memcpy(a + n, rest, sizeof rest);
			ret = run(a);
		}
	}
	if (link[0])
		unlink(link);
	return ret;
}

static const char *chars(JNIEnv *env, jstring s)
{
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
}

static void release(JNIEnv *env, jstring s, const char *c)
{
	if (s)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT jint JNICALL Java_com_media_ffmpeg_jni_FFMpegEx_native_1ffmpeg_1main(JNIEnv *env, jobject self,
		jstring path1, jstring path2, jstring outfile, jstring params, jint method)
{
	const char *in = chars(env, path1), *out = chars(env, path2);
	const char *music = chars(env, outfile), *srt = chars(env, params);
	int ret = convert(in, out, music, srt, method);
	fprintf(stderr, "ffmpeg_jni: method %d %s -> %s: exit %d\n", (int)method, in, out, ret);
	release(env, path1, in);
	release(env, path2, out);
	release(env, outfile, music);
	release(env, params, srt);
	return ret;
}
