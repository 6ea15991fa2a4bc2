/*
 * Plays a GIF by loading its frames one after another through a load request, timed by the
 * decoder's delays. e() advances the decoder and starts a load for the next frame, keyed by a
 * fresh d so no earlier result is reused. The a_2 target stores the bitmap and posts message 1 on
 * handler c at the frame's due time. The c callback then calls a(a_2), which shows the new frame,
 * releases the old one and starts the next load. The flags d (running), e (load in flight) and h
 * (cleared) are shared by a(), b(), c() and the handler path.
 */
package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

/**
 用于加载 gif 解码的图片
 */
class f {
    /**
     * Gif 解码器
     */
    private final com.bumptech.glide.b.a_2 b;
    /**
     * 回调事件，当解码一帧数据完成后调用
     */
    private final b a;
    /**
     * Receives message 1 (a frame is due to be shown) and message 2 (release a frame's resources).
     * All frame hand-off runs on this handler's thread.
     */
    private final Handler c;
    /**
     * 执行状态，是准备就绪，还是正在进行
     */
    private boolean d = false;
    /**
     * 数据装载中
     */
    private boolean e = false;
    /**
     * 请求构建
     */
    private e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> f_3;
    /**
     * 是否取消
     */
    private boolean h;
    /**
     * 当前的 帧数据
     */
    private a_2 g;

    /**
     * 加载下⼀帧的回调接⼝
     */
    public interface b {
        void b(int index);
    }

    /**
     * A null handler is replaced by one on the main looper with callback c, so frame delivery and
     * release happen on the main thread.
     */
    f(b callback, com.bumptech.glide.b.a_2 decoder, Handler handler,
      e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> requestBuilder) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new c());
        }
        this.a = callback;
        this.b = decoder;
        this.c = handler;
        this.f_3 = requestBuilder;
    }

    public f(Context context,
             b callback,
             com.bumptech.glide.b.a_2 gifDecoder,
             int width,
             int height) {
        // Passes a null handler so the main-looper default is used, and builds the frame request
        // with the pool from i.b(context).a().
        this(callback,
                gifDecoder,
                null,
                a(context, gifDecoder, width, height,
                        com.bumptech.glide.i.b(context).a()));
    }

    /**
     * Replaces the request builder with one that also applies the given transformation. Only loads
     * started after this call are affected.
     */
    public void a(com.bumptech.glide.load.f<Bitmap> frameTransformation) {
        if (frameTransformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        //noinspection unchecked
        f_3 = f_3.b(frameTransformation);
    }

    /**
     * 开始动画
     */
    public void a() {
        // Repeated calls while running do nothing. Starting resets h, so a loader that was cleared
        // can play again.
        if (d) {
            return;
        }
        d = true;
        h = false;
        e();
    }

    /**
     * 停止
     */
    public void b() {
        // Only clears the running flag. A load already in flight still reaches a(frame) and is
        // shown, but e() then stops the chain.
        d = false;
    }

    /**
     * 清除
     */
    public void c() {
        // Stops playback and releases the current frame. Setting h makes any frame still loading
        // be released when it arrives instead of being shown.
        b();
        if (g != null) {
            com.bumptech.glide.i.a(g);
            g = null;
        }
        h = true;
    }

    /**
     * 获取当前帧的位图
     */
    public Bitmap d() {
        // Returns null before the first frame arrives and after c().
        return g != null ? g.a() : null;
    }

    /**
     * 加载下一帧
     */
    private void e() {
        // Allows at most one frame load at a time. e stays true until a(frame) resets it.
        if (!d || e) {
            return;
        }
        e = true;
        // 切换到下一帧
        b.a();
        // 加载的key
        d next = new d();
        // 获取下一帧的时间，用于延时到下一帧处理
        long targetTime = SystemClock.uptimeMillis() + b.b();
        // 获取下一帧的 index 构建获取数据目标
        a_2 target = new a_2(c, b.d(), targetTime);
        // 加载下一帧的图片
        f_3
                .b(next)
                .a(target);

    }

    /**
     * 当下一帧准备好
     */
    void a(a_2 frame) {
        // Reached from the handler when a frame is due. After c(), the late frame is released
        // through message 2 and the chain ends.
        if (h) {
            // 已取消，清除该帧
            c.obtainMessage(2, frame).sendToTarget();
            return;
        }
        // 上一帧
        a_2 previous = g;
        // 当前帧
        g = frame;
        // The callback gets the index that was read from the decoder when this frame's load began.
        a.b(frame.b);

        // The replaced frame is released through the handler only after g points at the new frame,
        // so d() never returns the released one.
        if (previous != null) {
            c.obtainMessage(2, previous).sendToTarget();
        }
        // Must be reset before e(), otherwise e() sees a load in flight and returns without
        // loading the next frame.
        e = false;
        e();// 继续显示下一帧
    }

    /**
     * 构建请求的配置
     */
    private static e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> a(
            Context context,
            com.bumptech.glide.b.a_2 gifDecoder,
            int width,
            int height,
            com.bumptech.glide.load.engine.a.c bitmapPool) {
        // The decoder itself is the model, g turns it into a Bitmap, and h applies the frame
        // transformation using the bitmap pool. Disk caching is skipped and the output is sized to
        // width × height.
        h frameTransformation = new h(bitmapPool);
        g resourceDecoder = new g();
        com.bumptech.glide.load.a_2 signature = com.bumptech.glide.load.resource.a_2.b();
        return com.bumptech.glide.i.c(context)
                .a(resourceDecoder, com.bumptech.glide.b.a_2.class)
                .a(gifDecoder)
                .a(Bitmap.class) // 位图
                .b(signature)
                .b(frameTransformation)
                .b(true)
                .b(DiskCacheStrategy.NONE) // 跳过本地缓存
                .b(width, height);// 设置加载的图片的大小
    }
    /**
     * 每次加载下一帧时使用唯一的 key
     */
    static class d implements b_2 {
        /**
         * Random per instance. equals and hashCode compare only this UUID, so every frame load
         * gets a distinct key. Digest writing throws UnsupportedOperationException.
         */
        private final UUID a;

        public d() {
            this(UUID.randomUUID());
        }

        d(UUID uuid) {
            this.a = uuid;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof d && ((d) o).a.equals(a);
        }

        @Override
        public int hashCode() {
            return a.hashCode();
        }

        @Override
        public void a(MessageDigest digest)
                throws UnsupportedEncodingException {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    // 下一帧加载的目标
    static class a_2 extends com.bumptech.glide.request.b.g<Bitmap> {
        private final Handler a;
        /**
         * 帧数据的索引
         */
        private final int b;
        /**
         * 定义这一帧的显示时间
         */
        private final long c;

        /**
         * Holds the decoded bitmap once the load delivers it. It is null until then.
         */
        private Bitmap d;

        /**
         * 为获取下一帧数据的对象
         *
         * @param handler 用于发送帧消息的 handler
         * @param index   帧的索引
         * @param targetTime 帧的显示时间
         */
        public a_2(Handler handler, int index, long targetTime) {
            this.a = handler;
            this.b = index;
            this.c = targetTime;
        }

        public Bitmap a() {
            return d;
        }

        @Override
        public void a(Bitmap resource,
                      com.bumptech.glide.request.a.c<? super Bitmap> glideAnimation) {
            // The bitmap is stored before the message is sent, so a(frame) can read it. The
            // message goes out at the uptime-based target time. If that time has already passed,
            // it is handled as soon as possible.
            this.d = resource;
            // 在显示时间到达时通知帧已就绪
            Message msg = a.obtainMessage(1, this);
            a.sendMessageAtTime(msg, c);
        }
    }

    // 消息处理的回调，用于执行下载下一帧的事件
    private class c implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 shows the frame and reports it handled. Message 2 releases the target
            // through i.a. Message 2 and any other code return false.
            if (msg.what == 1) {
                // 帧已就绪
                a_2 target = (a_2) msg.obj;
                a(target);
                return true;
            } else if (msg.what == 2) {
                // 清除帧
                a_2 target = (a_2) msg.obj;
                com.bumptech.glide.i.a(target);
            }
            return false;
        }
    }
}
