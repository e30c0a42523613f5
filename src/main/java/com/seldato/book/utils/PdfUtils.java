/*
 * Writes a minimal PDF by hand from image files, and renders PDF pages back to JPEG files.
 * createPdfFromImages builds the whole file in a memory buffer. writeObject appends each numbered
 * object and records its byte offset there. Those offsets then become the cross-reference table,
 * so every object must pass through writeObject before the table is written. Results reach the
 * caller through the Handler, while renderPdfToImages returns its paths directly.
 */
package com.seldato.book.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.seldato.book.mgr.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * PDF 与图片互转
 */
public class PdfUtils {

    /**
     * 每页一张图片写成 PDF（JPEG 页面，直接写出 PDF 结构）；完成发 1000（obj 为含 PDF 路径的列表），失败发 1001
     */
    public static void createPdfFromImages(Context context, Handler handler, String pdfPath, List<String> imagePaths) {
        // Opening the stream creates or truncates pdfPath at once, but bytes reach it only at
        // out.writeTo, so a failure before that leaves the file empty.
        try (FileOutputStream file = new FileOutputStream(pdfPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // 对象 1 为目录、2 为页面树（最后写出），每页占 3 个对象：页面、图片、内容
            int[] offsets = new int[3 + 3 * imagePaths.size()];
            StringBuilder kids = new StringBuilder();
            int next = 3;
            out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
            for (String imagePath : imagePaths) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    // An unreadable image uses no object numbers, so the numbering stays
                    // continuous for the pages that follow.
                    continue;
                }
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                ByteArrayOutputStream jpg = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
                bitmap.recycle();
                // The content stream scales the unit-square image up to w by h, and the MediaBox
                // is also w by h, so each pixel maps to one point.
                String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
                kids.append(next).append(" 0 R ");
                writeObject(out, offsets, next, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h
                        + "] /Resources << /XObject << /Im0 " + (next + 1) + " 0 R >> >> /Contents " + (next + 2) + " 0 R >>", null);
                writeObject(out, offsets, next + 1, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpg.size() + " >>", jpg.toByteArray());
                // ISO-8859-1 writes one byte per char, so content.length() is also the stream's
                // byte length.
                writeObject(out, offsets, next + 2, "<< /Length " + content.length() + " >>", content.getBytes(StandardCharsets.ISO_8859_1));
                next += 3;
            }
            writeObject(out, offsets, 1, "<< /Type /Catalog /Pages 2 0 R >>", null);
            // (next - 3) / 3 counts only the pages written: 2 decoded images give (9 - 3) / 3 = 2.
            // When none decode, an empty page tree is still written and reported as done.
            writeObject(out, offsets, 2, "<< /Type /Pages /Kids [" + kids + "] /Count " + (next - 3) / 3 + " >>", null);
            // This is the offset of the xref keyword, taken before the tail is appended so it
            // points at the table's start.
            int xref = out.size();
            StringBuilder tail = new StringBuilder("xref\n0 " + next + "\n0000000000 65535 f \n");
            for (int i = 1; i < next; i++) {
                // Each entry is exactly 20 bytes, like the free entry for object 0, as the PDF
                // cross-reference format requires; Locale.US keeps the digits ASCII.
                tail.append(String.format(Locale.US, "%010d 00000 n \n", offsets[i]));
            }
            tail.append("trailer\n<< /Size ").append(next).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            out.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.writeTo(file);
            FileUtils.scanMediaFile(context, pdfPath);
            ArrayList<String> result = new ArrayList<>();
            result.add(pdfPath);
            handler.sendMessage(handler.obtainMessage(1000, result));
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1001);
        }
    }

    private static void writeObject(ByteArrayOutputStream out, int[] offsets, int number, String dict, byte[] stream) throws IOException {
        // The offset is taken before the object header, because the cross-reference table must
        // point at the "N 0 obj" line.
        offsets[number] = out.size();
        out.write((number + " 0 obj\n" + dict + "\n").getBytes(StandardCharsets.ISO_8859_1));
        if (stream != null) {
            out.write("stream\n".getBytes(StandardCharsets.ISO_8859_1));
            out.write(stream);
            out.write("\nendstream\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        out.write("endobj\n".getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * 把 PDF 的每一页渲染成临时目录里的一张 jpg，返回图片路径；读不了返回空列表
     */
    public static List<String> renderPdfToImages(File pdf) {
        List<String> paths = new ArrayList<>();
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The bitmap is twice the page size in points, so a 595 by 842 page becomes 1190
                // by 1684 pixels.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                // The bitmap is filled white first because render paints only the page's content
                // over what the bitmap holds, and JPEG keeps no transparency.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next is opened.
                page.close();
                String path = StoragePaths.getTempDir() + pdf.getName() + "_" + i + ".jpg";
                // A page whose save fails is left out, so indexes in the list can skip. On an
                // IOException the paths gathered so far are still returned.
                if (BitmapCompressor.saveBitmap(bitmap, path, 90, true)) {
                    paths.add(path);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths;
    }
}
