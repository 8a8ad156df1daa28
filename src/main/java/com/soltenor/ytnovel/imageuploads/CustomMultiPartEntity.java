/*
 * A multipart HTTP entity that reports upload progress. writeTo wraps the destination in a
 * CountingOutputStream, so every byte the parent entity writes is counted. After each write, the
 * running total is passed to the listener. The constructors only add a listener to
 * MultipartEntity's own options.
 */
package com.soltenor.ytnovel.imageuploads;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultiPartEntity extends MultipartEntity {
    private final ProgressListener listener;

    public CustomMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public CustomMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public CustomMultiPartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A new counter is made on each call, so the total starts again at zero if the entity is
        // written twice.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }
    
    /** 接收已写出的字节总数。 */
    public static interface ProgressListener {
        /**
         * The argument is the running total, not the size of the latest write.
         */
        void transferred(long num);
    }

    /**
     * 统计写出的字节数，并把累计值通知监听器
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final CustomMultiPartEntity.ProgressListener listener;
        /**
         * Counts bytes written through this stream since it was created.
         */
        private long transferred;

        public CountingOutputStream(final OutputStream out, final CustomMultiPartEntity.ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }
        
        /**
         * Without this override, FilterOutputStream would send an array one byte at a time through
         * write(int). Here each slice is passed on whole and reported once.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            // The bytes are written before they are counted, so a write that throws is neither
            // counted nor reported.
            out.write(b, off, len);
            this.transferred += len;
            // Writes of 4096 and then 100 bytes report 4096 and then 4196.
            this.listener.transferred(this.transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }
    
}
