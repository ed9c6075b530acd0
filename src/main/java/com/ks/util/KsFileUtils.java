/*
 * Wraps java.io file handling for the rest of the program. An instance holds one output path,
 * charset and append flag, and writes text there after creating any missing folders. Static
 * methods do the rest: they read and write lines through buffered readers and writers, delete,
 * rename, copy and clear files and folders, and split and join path strings. They also prune or
 * list a folder's files by name pattern and pack files into zip archives on disk or in memory.
 * Several helpers build on each other, such as writeLines on getBufferedWriter, deleteDir on
 * clearDir and relatePathName on the separator helpers.
 */
package com.ks.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * ファイルを読み込み、BufferedReader/BufferedWriterは、取得する。
 */
public class KsFileUtils {
    /**
     * Used by both writeTextFile overloads to record each failure before the same exception is
     * rethrown.
     */
    private final Logger log = Logger.getLogger(getClass());

    /**
     * Target of both writeTextFile overloads; its folder part, as cut by getFilePath, is created
     * before writing. readFile takes its own path and does not read this field.
     */
    private String filePath; // 出力ファイルのフルパス

    /**
     * Encoding for writeTextFile; a name the JVM does not know makes the OutputStreamWriter
     * constructor throw UnsupportedEncodingException.
     */
    private String charsetName = "UTF-8"; // 文字コード

    /**
     * When true, writeTextFile adds to the end of an existing file; when false, each call
     * truncates the file first.
     */
    private boolean append = false; // 追加フラグ

    /**
     * Keeps UTF-8 and overwrite mode with no path; readFile and the static methods take their own
     * paths.
     */
    public KsFileUtils() {
    }

    public KsFileUtils(String filePath) {
        this.filePath = filePath;
    }

    public KsFileUtils(String filePath, String charsetName) {
        this.filePath = filePath;
        this.charsetName = charsetName;
    }

    /**
     * Keeps the UTF-8 default charset.
     */
    public KsFileUtils(String filePath, boolean append) {
        this.filePath = filePath;
        this.append = append;
    }

    public KsFileUtils(String filePath, String charsetName, boolean append) {
        this.filePath = filePath;
        this.charsetName = charsetName;
        this.append = append;
    }

    /**
     * ファイルを出力する。
     */
    public void writeTextFile(String text) throws IOException {
        // The catch blocks must stay in this order: UnsupportedEncodingException and
        // FileNotFoundException are subclasses of IOException, so catching IOException first would
        // make them unreachable. Each block logs and rethrows the same exception unchanged.
        try {
            // ファイルパスの存在チェック
            String dirName = KsFileUtils.getFilePath(this.filePath);
            // フォルダがなければ、自動作成する。
            KsFileUtils.createDir(dirName);
            // The directory is created first because FileOutputStream does not create missing
            // parent directories. Every failure below is logged and thrown to the caller.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(this.filePath, append),
                            this.charsetName));
            // print adds no line break, so with append on, text from successive calls runs
            // together.
            out.print(text);
            out.flush();
            // Closing the PrintWriter also closes the OutputStreamWriter and FileOutputStream
            // beneath it.
            out.close();
        } catch (UnsupportedEncodingException e) {
            this.log.error("设定的文件编码不正确。", e);
            throw e;
        } catch (FileNotFoundException e) {
            this.log.error("文件不存在。", e);
            throw e;
        } catch (IOException e) {
            log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * Converts once to a String and delegates, so folder creation, append mode and error logging
     * match the String form.
     */
    public void writeTextFile(StringBuilder text) throws IOException {
        writeTextFile(text.toString());
    }

    /**
     * ファイルを出力する。
     */
    public void writeTextFile(List<String> textList) throws IOException {
        // Same setup and error handling as the String overload; only the writing step differs.
        try {
            // ファイルパスの存在チェック
            String dirName = KsFileUtils.getFilePath(this.filePath);
            // フォルダがなければ、自動作成する。
            KsFileUtils.createDir(dirName);
            PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(this.filePath, append),
                            this.charsetName));
            // println ends every element, the last included, with the platform line separator. An
            // empty list leaves the file empty when append is false, or unchanged when it is true.
            for (String data : textList) {
                out.println(data);
            }
            out.flush();
            out.close();
        } catch (UnsupportedEncodingException e) {
            this.log.error("设定的文件编码不正确。", e);
            throw e;
        } catch (FileNotFoundException e) {
            this.log.error("文件不存在。", e);
            throw e;
        } catch (IOException e) {
            this.log.error(e.getMessage());
            throw e;
        }
    }

    /**
     * ファイルを読み込み、リスト飾るデータとして格納する。
     */
    public List<String> readFile(String filePath) throws IOException {
        // Lines come back without their terminators; an empty file gives an empty list.
        List<String> lines = new ArrayList<String>();
        String record = null;
        BufferedReader br = null;
        try {
            // FileReader decodes with the platform default charset, not charsetName, and opens the
            // parameter path rather than the filePath field.
            FileReader fr = new FileReader(filePath);
            br = new BufferedReader(fr);

            while ((record = br.readLine()) != null) {
                lines.add(record); // ファイルから読み込んだパラメータを1行ずつArrayListに追加する。
            }
            br.close();
            fr.close();
        } catch (IOException e) {
            // The failure goes to standard output and standard error rather than the logger, then
            // is rethrown unchanged.
            System.out.println("Uh oh, got an IOException error!");
            e.printStackTrace();
            throw e;
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return lines;
    }

    /**
     * ファイルの内容を読み込み、各行のリストを返す。
     * 
     * @param file
     *            読み込むファイル
     * @return 読み取った各行の内容
     * @throws Exception
     */
    public static List<String> readLine(File file) throws Exception {
        // Fixes UTF-8; use the two-argument form for other encodings.
        return readLine(file, "UTF-8");
    }

    public static List<String> readLine(File file, String charSet) throws Exception {
        List<String> lines = new ArrayList<String>();
        BufferedReader br = null;
        try {
            // An unknown charSet name makes InputStreamReader throw UnsupportedEncodingException,
            // which is wrapped below like the other I/O failures.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), charSet)); // 取り込むファイル貼り付け
            String record = null;
            while ((record = br.readLine()) != null) {
                lines.add(record); // ファイルから読み込んだパラメータを1行ずつArrayListに追加する。
            }
            br.close();
        } catch (FileNotFoundException e) {
            // Each I/O failure is wrapped in a plain Exception with the original as its cause, so
            // callers catch Exception and use getCause to tell the kinds apart.
            throw new Exception(e);
        } catch (UnsupportedEncodingException e) {
            throw new Exception(e);
        } catch (IOException e) {
            throw new Exception(e);
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return lines;
    }

    // ////////////////////////////////////////////////////
    //
    // 静的メソッド
    //
    // ////////////////////////////////////////////////////

    /**
     * フォルダとファイル名からフルパスファイル名を返す。
     * 
     * @param dir
     *            ディレクトリ。
     * @param name
     *            ファイル名。
     * @return ファイルのフルパス。
     */
    public static String convertToFilePathName(String dir, String name) {
        // Always joins with a forward slash and does no checks. dir "a/" with name "b" gives
        // "a//b", and a null part becomes the text "null".
        return dir + "/" + name;
    }

    /**
     * ディレクトリとファイル名（相対フルパス）とを結合する。
     * 
     * @param dir
     *            フルパスのディレクトリ
     * @param name
     *            相対パスのファイル
     * @return 結合されたパス
     */
    public static String relatePathName(String dir, String name) {
        // When either part is empty, the two are simply concatenated, so no separator is added to
        // a lone dir or name.
        if (KsStringUtils.isEmpty(dir) || KsStringUtils.isEmpty(name)) {
            return KsStringUtils.nullToBlank(dir) + KsStringUtils.nullToBlank(name);
        }
        // Otherwise exactly one slash joins them: dir "a" or "a/" with name "b" or "/b" all give
        // "a/b". Only a single leading slash is removed from name.
        return addLastSeparator(dir) + removeFirstSeparator(name);
    }

    /**
     * フルパスファイル名からFileオブジェクトを返す。
     * 
     * @param path
     *            フルパスファイル名。
     * @return 指定されたパスのFileオブジェクト。
     */
    public static File getFile(String path) {
        return new File(path);
    }

    /**
     * ファイルの存在チェック。
     * 
     * @param path
     *            フルパスファイル名
     * @return 存在するの場合はtrue
     */
    public static boolean isFileExists(String path) {
        // True for folders as well as files, since File.exists does not tell them apart.
        File file = new File(path);
        return file.exists();
    }

    /**
     * ファイルを削除する。
     * 
     * @param path
     *            削除するファイル
     * @exception 削除不可能な場合
     */
    public static void deleteFile(String path) throws IOException {
        File file = new File(path);
        // A folder path fails this check and is reported as FileNotFoundException, like a missing
        // path. A file that exists but cannot be removed gives a plain IOException instead.
        if (file.exists() && file.isFile()) {
            if (!file.delete()) {
                throw new IOException("file can't delete.:" + path);
            }
            return;
        }
        throw new FileNotFoundException("file is not exist:" + path);
    }

    /**
     * ファイルを削除する。
     * 
     * @param path
     *            削除するファイル
     * @return 削除できない場合はfalse。ファイルが存在しない場合はtrue。
     */
    public static boolean delFile(String path) {
        File file = new File(path);
        // A missing path or a folder path counts as success and returns true without deleting
        // anything; only an existing file can yield false.
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return true;
    }

    /**
     * フォルダを削除する。
     * 
     * @param path
     *            削除するフォルダ。
     * @param recursive
     *            true=フォルダ内のすべてのファイルを削除する。 false=ファイルあり場合はエラー
     * @exception フォルダを削除不可能な場合と、
     */
    public static void deleteDir(String path, boolean recursive) throws IOException {
        File dir = new File(path);
        // Missing paths and plain files both throw FileNotFoundException.
        if (dir.exists() && dir.isDirectory()) {
            if (recursive) {
                // The boolean from clearDir is ignored here. A folder must be empty to be removed,
                // so if anything was left inside, dir.delete below fails and the IOException
                // reports it.
                KsFileUtils.clearDir(dir, true);
            }
            if (!dir.delete()) {
                throw new IOException("dir can't delete.:" + path);
            }
            return;
        }
        throw new FileNotFoundException("dir is not exist.:" + path);
    }

    /**
     * フォルダのうち全てのファイルを削除する。
     * フォルダ内容すべて削除されるが、フォルダ自体は、削除されない。
     * 
     * @param path
     *            削除するフォルダ。
     * @param force
     *            true=削除できない場合、falseを返す。 false=削除できない場合、例外を投げる。
     * @exception フォルダを削除不可能な場合
     */
    public static boolean clearDir(String path, boolean force) throws IOException {
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            // force only selects how failure is reported: a false return with force, an exception
            // without it. Deletion is attempted on every entry either way.
            if (!KsFileUtils.clearDir(dir, force)) {
                if (force) {
                    return false;
                }
                throw new IOException(path + "file or dir had exist, can't delete.");
            } else {
                return true;
            }
        }
        // A missing path and a plain file are treated alike: false with force,
        // FileNotFoundException without.
        if (force) {
            return false;
        }
        throw new FileNotFoundException("dir is not exist.:" + path);
    }

    /**
     * Deletes everything under dir depth first. Each subfolder is emptied by the recursive call
     * before its own delete, because File.delete removes only empty folders. result ends true only
     * if every delete succeeded. An empty folder, or one listFiles cannot read (null), counts as
     * cleared. The force flag is passed down but not read here.
     */
    private static boolean clearDir(File dir, boolean force) {
        boolean result = true;
        File[] children = dir.listFiles();
        if (children == null || children.length == 0) {
            return result;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                result &= clearDir(child, force);
            }
            result &= child.delete(); // && とかだとショートサーキットで result が更新されずに評価されないことがあるからこの書き方で。
        }

        return result;
    }

    /**
     * ファイル名を変更する。
     * 
     * @param from
     *            変更前のフルパスファイル名。
     * @param to
     *            変更後のファイル名、フルパスファイル名。
     */
    public static void renameFile(String from, String to) throws IOException {
        // File.renameTo reports failure only through its boolean, which is turned into an
        // IOException naming both paths. Whether an existing target or a move across file systems
        // works depends on the platform.
        if (!new File(from).renameTo(new File(to))) {
            throw new IOException("file can't rename.:" + from + " to " + to);
        }
    }

    /**
     * ファイル名を変更する。
     * 
     * @param from
     *            変更前のフルパスファイル名。
     * @param to
     *            変更後のファイル名、フルパスファイル名。
     * @exception ファイル変更処理不能の場合。
     */
    public static void renameFileRewrite(String from, String to) throws IOException {
        // The existing target is deleted before the rename, since File.renameTo may fail when the
        // target exists. It is kept when there is no source. deleteFile throws if to is a directory.
        if (isFileExists(from) && isFileExists(to)) {
            deleteFile(to);
        }
        if (isFileExists(from)) {
            if (!new File(from).renameTo(new File(to))) {
                throw new IOException("file can't rename.:" + from + " to " + to);
            }
        }
    }

    /**
     * ファイルをdestの下へ移動する。
     * 
     * @param fs
     *            移動するファイル
     * @param dest
     *            移動先のディレクトリ
     */
    public static void renameFiles(File[] fs, String dest) {
        // dest is prefixed to each name with no separator added, so it must already end in one:
        // dest "out/" moves a.txt to out/a.txt, while "out" gives outa.txt. renameTo results are
        // not checked, so the loop goes on past any file that stays in place.
        for (File f : fs) {
            f.renameTo(new File(dest + f.getName()));
        }
    }

    public static boolean renameFile(File f, String dest) {
        // Same path rule as renameFiles, but the renameTo result is returned to the caller.
        return f.renameTo(new File(dest + f.getName()));
    }

    /**
     * 読み取り専用に設定する。
     * 
     * @param path
     *            フルパスファイル名。
     * @return 正常にできるの場合はtrue。
     */
    public static boolean setReadOnly(String path) {
        File file = new File(path);
        // A missing path gives false at once; otherwise the result is that of File.setReadOnly,
        // which is false when the permission change fails.
        if (!isFileExists(path)) {
            return false;
        }
        return file.setReadOnly();
    }

    /**
     * フォルダがなければ、自動作成する。
     * 
     * @param fileDir
     *            フォルダ。
     * @exception 処理不可能な場合。
     */
    public static void createDir(String fileDir) throws IOException {
        // An empty name is the current folder, which exists.
        File dir = new File(fileDir).getAbsoluteFile();
        if (!dir.exists()) {
            // mkdirs also creates every missing parent; a false return becomes an IOException
            // naming the requested folder.
            if (!dir.mkdirs()) {
                throw new IOException("目录无法创建。:" + fileDir);
            }
        }
    }

    /**
     * ファイルをコピーする。
     * 
     * @param from
     *            ファイル名、コピー前。
     * @param to
     *            ファイル名、コピー後。
     * @exception 処理不可能な場合。(フォルダ引数の場合も含む)
     */
    public static void copyFile(String from, String to) throws IOException {
        // A missing source makes the call a no-op with no exception. A folder source passes this
        // check, since isFileExists accepts folders, and then fails when FileInputStream opens it.
        if (!isFileExists(from)) {
            return;
        }
        FileChannel inChannel = new FileInputStream(from).getChannel();
        FileChannel outChannel = null;
        try {
            // FileOutputStream creates the target, or truncates an existing one, before anything
            // is copied.
            outChannel = new FileOutputStream(to).getChannel();
            // Copies from position 0 for the source's size as it is at the time of the call.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            // Any failure during the copy is replaced by a new IOException naming both paths.
            throw new IOException("file can't copy.:" + from + " to " + to);
        } finally {
            // Both channels are closed whatever happened; outChannel is still null when the target
            // could not be opened.
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Fileから１行読み込む。
     * 
     * @param reader
     *            読み取るためのバッファーストリームオジェクト。
     * @return strings。
     * @exception IOException
     */
    public static String readLine(BufferedReader reader) throws IOException {
        // A null reader is reported as IOException rather than NullPointerException. At end of
        // stream the result is null, as from BufferedReader.readLine.
        if (reader == null) {
            throw new IOException("buffer reader can't used.");
        }
        return reader.readLine();
    }

    /**
     * ファイルから複数行読み込む。
     * 
     * @param path
     *            フルパスファイル名。
     * @param charsetName
     *            文字コード。
     * @return strings。
     * @exception IOException
     */
    public static List<String> readLines(String path, String charsetName) throws IOException {
        ArrayList<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            // getBufferedReader throws FileNotFoundException for a missing path or a folder before
            // the loop starts.
            reader = getBufferedReader(path, charsetName);
            String str = null;
            while (true) {
                str = reader.readLine();
                if (str == null) {
                    break;
                }
                lines.add(str);
            }
        } finally {
            if (reader != null) {
                try {
                    // An error while closing is dropped, so it cannot replace an exception from
                    // reading.
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return lines;
    }

    /**
     * Fileに１行書き込む。
     * 
     * @param writer
     *            書き込むためのバッファーストリームオジェクト。
     * @param text
     *            ファイルに書き込みするの文字列。
     * @exception IOException
     */
    public static void writeLine(BufferedWriter writer, String text) throws IOException {
        if (writer == null) {
            throw new IOException("out put stream can't used.");
        }
        // newLine writes the platform line separator, and the flush after every call pushes the
        // line to the file at once, at the cost of one write per line.
        writer.write(text);
        writer.newLine();
        writer.flush();
    }

    /**
     * ファイルにwriteの文字列。
     * 
     * @param writer
     *            書き込むためのバッファーストリームオジェクト。
     * @param text
     *            ファイルに書き込みするの文字列
     * @exception IOException
     */
    public static void write(BufferedWriter writer, String text) throws IOException {
        if (writer == null) {
            throw new IOException("out put stream can't used.");
        }
        // Unlike writeLine, adds no separator and does not flush; the text may stay in the buffer
        // until the caller flushes or closes the writer.
        writer.write(text);
    }

    /**
     * ファイルに複数行書き込む。
     * ファイルコードは、UTF-8です。
     * 
     * @param path
     *            フルパスファイル名。
     * @param lines
     *            行のリスト。
     * @param append
     *            アペンド時true。新規時false。
     * @exception IOException
     */
    public static void writeLines(String path, List<String> lines, boolean append) throws IOException {
        BufferedWriter writer = null;
        try {
            // Always UTF-8. The parent folder is not created here, so a missing folder ends in
            // FileNotFoundException from FileOutputStream.
            writer = getBufferedWriter(path, append);
            for (String str : lines) {
                writer.write(str);
                writer.newLine();
                // Flushing after each line means the lines written before a failure are already in
                // the file.
                writer.flush();
            }
        } finally {
            if (writer != null) {
                try {
                    // Close errors are swallowed so they cannot mask an exception thrown from the
                    // loop.
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Fileから読み取るためのバッファーストリームオジェクトの取得。
     * ファイルコードは、UTF-8です。
     * 
     * @param path
     *            フルパスファイル名。
     * @return Reader オジェクトのバッファー。
     * @exception IOException
     */
    public static BufferedReader getBufferedReader(String path) throws IOException {
        // Fixes UTF-8; use the two-argument form for other encodings.
        return getBufferedReader(path, "UTF-8");
    }

    /**
     * Fileから読み取るためのバッファーストリームオジェクトの取得。
     * 
     * @param path
     *            フルパスファイル名。
     * @param charsetName
     *            文字コード。
     * @return Reader オジェクトのバッファー。
     * @exception IOException
     */
    public static BufferedReader getBufferedReader(String path, String charsetName) throws IOException {
        File file = new File(path);
        // Only an existing regular file is opened; a missing path or a folder throws
        // FileNotFoundException. The caller owns the returned reader and must close it.
        if (file.exists() && file.isFile()) {
            return new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
        }
        throw new FileNotFoundException("file is not exist." + path);
    }

    /**
     * Fileから書き込みするためのバッファーストリームオジェクトの取得。
     * ファイルコードは、UTF-8です。
     * 
     * @param path
     *            フルパスファイル名。
     * @param append
     *            アペンドオプションon=true。off=false。
     * @return Writer オジェクトのバッファー。
     * @exception IOException
     */
    public static BufferedWriter getBufferedWriter(String path, boolean append) throws IOException {
        // Fixes UTF-8 as the output encoding.
        return getBufferedWriter(path, append, "UTF-8");
    }

    /**
     * Fileから書き込みするためのバッファーストリームオジェクトの取得。
     * 
     * @param path
     *            フルパスファイル名。
     * @param append
     *            アペンドオプションon=true。off=false。
     * @param charsetName
     *            文字コード。
     * @return Writer オジェクトのバッファー。
     * @exception IOException
     */
    public static BufferedWriter getBufferedWriter(String path, boolean append, String charsetName) throws IOException {
        File file = new File(path);

        // Only an existing non-file, such as a folder, is rejected here. A missing file is created
        // by FileOutputStream, which needs its parent folder to exist. The caller must close the
        // writer, since buffered text reaches the file only on flush or close.
        if (file.exists() && !file.isFile()) {
            throw new IOException("output file is not exist." + path);
        }
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), charsetName));
    }

    /**
     * フルパスファイル名からファイルのパスを返す。
     * 
     * @param filePath
     *            フルパスファイル名(この名前として存在チェックしない)。
     * @return ファイルのパス、ファイル名抜き。
     */
    public static String getFilePath(String filePath) {
        // A null path gives "", which writeTextFile hands to createDir, where it stands for the
        // current folder.
        if (filePath == null) {
            return "";
        }
        int i, j;

        // Both File.separator and "/" are searched and the later hit wins, so mixed separators
        // work. "logs/app.txt" gives "logs/". A bare "app.txt" gives "", because i stays -1 and
        // substring(0, 0) is empty.
        i = filePath.lastIndexOf(File.separator);
        j = filePath.lastIndexOf("/");

        if (j > i) {
            i = j;
        }
        return filePath.substring(0, i + 1);
    }

    /**
     * フルパスファイル名からファイル名だけ返す。
     * 
     * @param path
     *            フルパスファイル名(この名前として存在チェックしない)。
     * @return ファイル名。
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }

        int i, j, k;
        // Cuts after the later of the last File.separator and the last "/": "logs/app.txt" gives
        // "app.txt". With no separator, or one at the very end as in "logs/", the whole path is
        // returned unchanged.
        i = path.lastIndexOf(File.separator);
        j = path.lastIndexOf("/");

        if (j > i) {
            i = j;
        }

        k = path.length();
        String str = path;
        if (i >= 0 && i < k - 1) {
            str = path.substring(i + 1, k);
        }
        return str;
    }

    /**
     * ファイル名に付加文字を加える。
     * 
     * @return 変更したのファイル名。
     */
    public static final String addSuffixToFileName(String path, String[] suffixes) {
        if (path == null || suffixes == null || suffixes.length == 0) {
            return path;
        }
        int i;
        String str1 = null;
        String str2 = null;
        // Suffixes go before the last dot, each after an underscore: "report.csv" with {"a", "b"}
        // gives "report_a_b.csv". "report" with {"a"} gives "report_a".
        i = path.lastIndexOf(".");
        if (i == -1) {
            str1 = path;
            str2 = "";
        } else {

            str1 = path.substring(0, i);
            str2 = path.substring(i, path.length());
        }
        StringBuilder str = new StringBuilder(str1);
        for (String suffix : suffixes) {
            str.append("_").append(suffix);
        }
        str.append(str2);
        return str.toString();
    }

    /**
     * ファイル名の.の後ろを置き換える。
     * [abc.def]-->[abc.txt]
     * 
     * @return 変更したのファイル名。
     */
    public static final String changeFileNameSuffix(String path, String suffix) {
        // suffix replaces everything from the last dot on, the dot included, so suffix must carry
        // its own dot: "abc.def" with ".txt" gives "abc.txt". With no dot, suffix is appended:
        // "abc" gives "abc.txt".
        int i = path.lastIndexOf(".");
        if (i == -1) {
            return path + suffix;
        }
        return path.substring(0, i) + suffix;
    }

    /**
     * ファイルの拡張子を取得する
     * abc.txt --> "txt"
     * abc --> "abc"
     * 
     * @param path
     * @return
     */
    public static String getSuffix(String path) {
        // null stays null. Only the last dot counts, so "archive.tar.gz" gives "gz", and "abc."
        // gives "".
        String str = getSuffixWithPoint(path);
        if (str == null) {
            return null;
        }
        if (str.startsWith(".")) {
            str = str.substring(1);
        }
        return str;
    }

    /**
     * ファイルの拡張子を取得する
     * abc.txt --> ".txt"
     * abc --> "abc"
     * 
     * @param path
     * @return
     */
    public static String getSuffixWithPoint(String path) {
        // A name ending in a dot, as "abc.", gives "." here.
        if (path == null) {
            return null;
        }
        int i = path.lastIndexOf(".");
        if (i != -1) {
            return path.substring(i);
        }
        return path;
    }

    /**
     * ファイル名の.以下を削除する。
     * 
     * @return 変更したのファイル名。
     */
    public static String removeFileNameSuffix(String path) {
        // Drops everything from the last dot on: "a.tar.gz" gives "a.tar". Unlike getSuffix, a
        // null path throws NullPointerException.
        int i = path.lastIndexOf(".");
        if (i == -1) {
            return path;
        }
        return path.substring(0, i);
    }

    /**
     * ファイルパスの先頭に「/」を加える。
     * 
     * @return String
     */
    public static String addFirstSeparator(String path) {
        // Checks "/" only, never File.separator; "" becomes "/".
        if (path.startsWith("/")) {
            return path;
        }
        return "/" + path;
    }

    /**
     * ファイルパスの先頭の「/」を削除する。
     * 
     * @return String
     */
    public static String removeFirstSeparator(String path) {
        // Removes a single slash: "//a" gives "/a".
        if (!path.startsWith("/")) {
            return path;
        }
        return path.substring(1);
    }

    /**
     * ファイルパスの末尾に「/」を加える。
     * 
     * @return String
     */
    public static String addLastSeparator(String path) {
        // Used by relatePathName; "" becomes "/".
        if (path.endsWith("/")) {
            return path;
        }
        return path + "/";
    }

    /**
     * ファイルパスの末尾に「/」を削除する。
     * 
     * @return String
     */
    public static String removeLastSeparator(String path) {
        // Removes one trailing slash: "a//" gives "a/", and "/" gives "".
        if (!path.endsWith("/")) {
            return path;
        }
        return path.substring(0, path.length() - 1);
    }

    /**
     * Only fixes today to the system date in yyyyMMdd form and selects day units; matching and
     * deletion follow deleteOldDateFiles.
     */
    public static void deleteOldDateFilesByDate(String dir, String prefix, String suffix, int days) throws Exception {
        // システム日を取得
        String today = KsDateUtils.getSystemDate("yyyyMMdd");

        // dir=削除対象ファイルディレクト
        // prefix=ファイル名プレフィックス
        // suffix=ファイル名サフィックス
        // days=保存期間(日間)
        // byDay=true...days引数は、日間 false...days引数は、月間
        deleteOldDateFiles(dir, prefix, suffix, today, days, true);
    }

    /**
     * Same as the day form, but amount is read as months.
     */
    public static void deleteOldDateFilesByMonth(String dir, String prefix, String suffix, int months) throws Exception {
        // システム日を取得
        String today = KsDateUtils.getSystemDate("yyyyMMdd");

        // dir=削除対象ファイルディレクト
        // prefix=ファイル名プレフィックス
        // suffix=ファイル名サフィックス
        // months=保存期間(月間)
        // byDay=true...months引数は、日間 false...months引数は、月間
        deleteOldDateFiles(dir, prefix, suffix, today, months, false);
    }

    public static void deleteOldDateFiles(String dir, String prefix, String suffix, String today, int amount,
                    boolean byDay) throws Exception {

        File dirFile = new File(dir);

        // Nothing happens for a missing dir or a path that is not a folder, nor, below, when today
        // fails KsDateUtils.isCorrectDate; no exception reports these cases.
        if (dirFile == null || dirFile.exists() == false || dirFile.isDirectory() == false) {
            return;
        }

        if (KsDateUtils.isCorrectDate(today) == false) {
            return;
        }

        // 保存期間分をさかのぼる
        String compareDate = "";
        // amount is negated so the date helpers step back from today. The result, compareDate, is
        // the cut-off: a file whose date is on or after it is kept.
        if (byDay) {
            compareDate = KsDateUtils.getReDlDayAfterDate(today, amount * -1);
        } else {
            compareDate = KsDateUtils.getNMonthAfter(today, amount * -1);
        }

        // 対象ファイルのパターンを生成
        String filePattern = "";
        // The name pattern is prefix, then a captured run of eight digits, then suffix; an empty
        // prefix or suffix becomes the "*" wildcard. Prefix "app_" with suffix ".log" gives
        // app_([0-9]{8})\.log. Both empty give .*([0-9]{8}).*.
        if (KsStringUtils.isEmpty(prefix)) {
            filePattern += "*";
        } else {
            filePattern += prefix;
        }
        filePattern += "([0-9]{8})";
        if (KsStringUtils.isEmpty(suffix)) {
            filePattern += "*";
        } else {
            filePattern += suffix;
        }

        // 拡張子の「.」を正規表現の1文字指定にしないように「\」をつける
        if (filePattern != null) {
            // Dots are escaped before the wildcard step, so the dots that step adds stay regex
            // wildcards. Other regex characters in prefix or suffix are not escaped and keep their
            // regex meaning.
            filePattern = filePattern.replace(".", "\\.");
            // ワイルドカード「*」を正規表現「.*」にする
            filePattern = filePattern.replace("*", ".*");
        }

        Pattern pen = Pattern.compile(filePattern);

        // ディレクトリ内のファイルの日付を比較
        for (File f : dirFile.listFiles()) {
            // ファイル名から日付を取得
            Matcher matcher = pen.matcher(f.getName());
            // find looks for the pattern anywhere in the name rather than over the whole name, so
            // with prefix "app_" and suffix ".log", "x_app_12345678.log" also matches. Names with
            // no match are skipped.
            if (matcher.find() == false) {
                continue;
            }
            String theDate = matcher.group(1);
            // The comparison is on text, which orders eight-digit yyyyMMdd values the same way as
            // the dates they name, provided compareDate has that form too. Files strictly before
            // it are deleted, and the delete result is not checked.
            if (theDate.compareTo(compareDate) < 0) {
                f.delete();
            }
        }
    }

    public static List<String> searchFileNames(String dir, String pattern) throws Exception {
        ArrayList<String> fileNames = new ArrayList<String>();

        File dirFile = new File(dir);

        // A missing dir, or a path that is not a folder, gives an empty list rather than an error.
        if (dirFile.exists() == false || dirFile.isDirectory() == false) {
            return fileNames;
        }

        // 拡張子の「.」を正規表現の1文字指定にしないように「\」をつける
        String filePattern = "";
        // Only "." and "*" are translated: "*.csv" becomes .*\.csv. With a null pattern the regex
        // stays empty, and since String.matches below needs the whole name to match, no name is
        // added.
        if (pattern != null) {
            filePattern = pattern.replace(".", "\\.");
            // ワイルドカード「*」を正規表現「.*」にする
            filePattern = filePattern.replace("*", ".*");
        }

        // パターンに一致するファイル名を集める
        for (File f : dirFile.listFiles()) {
            if (f.getName().matches(filePattern)) {
                // Only the bare name is collected, with no folder part.
                fileNames.add(f.getName());
            }
        }

        // ファイル名はソートしておく
        Collections.sort(fileNames);

        return fileNames;
    }
    
    /**
     * zipファイルを作成する。
     * @param zipPaths
     * @return
     * @throws IOException
     */
    public static byte[] createZipBytes(List<String> zipPaths, List<String> zipNames, Charset charset) throws IOException {
        // Each path becomes a File in the same order, so zipNames.get(i) names the entry for
        // zipPaths.get(i).
        File[] zipFiles = new File[zipPaths.size()];
        for (int i = 0; i < zipPaths.size(); i++) {
            zipFiles[i] = new File(zipPaths.get(i));
        }
        return createZipBytes(zipFiles, zipNames, charset);
    }
    
    /**
     * zipファイルを作成する。
     * @param zipFiles
     * @return
     * @throws IOException
     */
    public static byte[] createZipBytes(File[] zipFiles, List<String> zipNames, Charset charset) throws IOException {
        byte[] data = null;
        ByteArrayOutputStream byteOutputStream = null;
        ZipOutputStream zipOutputStream = null;
        try {
            byteOutputStream = new ByteArrayOutputStream();
            zipOutputStream = new ZipOutputStream(byteOutputStream, charset);
            encode(zipOutputStream, zipFiles, zipNames);
        } finally {
            if (zipOutputStream != null) {
                // The zip stream must be closed before toByteArray. close finishes the last entry
                // and writes the archive's central directory, without which the bytes are not a
                // readable zip.
                zipOutputStream.close();
            }
            if (byteOutputStream != null) {
                byteOutputStream.close();
            }
        }
        // ByteArrayOutputStream keeps its contents after close, so reading them here works.
        data = byteOutputStream.toByteArray();
        return data;
    }

    /**
     * zipファイルを作成する。
     * @param zipPath
     * @param zipPaths
     * @return
     * @throws IOException
     */
    public static File createZip(String zipPath, String[] zipPaths, List<String> zipNames, Charset charset) throws IOException {
        // Same path-to-File step as the list form of createZipBytes, keeping the index pairing
        // with zipNames.
        File[] zipFiles = new File[zipPaths.length];
        for (int i = 0; i < zipPaths.length; i++) {
            zipFiles[i] = new File(zipPaths[i]);
        }
        return createZip(zipPath, zipFiles, zipNames, charset);
    }
    
    /**
     * zipファイルを作成する。
     * @param zipPath
     * @param zipFiles
     * @return
     * @throws IOException
     */
    public static File createZip(String zipPath, File[] zipFiles, List<String> zipNames, Charset charset) throws IOException {
        File zipFile = null;
        ZipOutputStream zipOutputStream = null;
        try {
            zipFile = new File(zipPath);
            // FileOutputStream creates or overwrites zipPath, and the charset given to
            // ZipOutputStream encodes entry names. If encode fails, close still runs, and the
            // entries written so far stay in the file.
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile), charset);
            encode(zipOutputStream, zipFiles, zipNames);
        } finally {
            if (zipOutputStream != null) {
                zipOutputStream.close();
            }
        }
        return zipFile;
    }
    
    /**
     * zip圧縮
     * @param zipOutputStream
     * @param files
     * @throws IOException
     */
    private static void encode(ZipOutputStream zipOutputStream, File[] files, List<String> zipNames) throws IOException {
        // zipNames is read at the same index as files, so it needs at least files.length entries,
        // or List.get throws IndexOutOfBoundsException. A folder stops the loop with
        // IllegalArgumentException after the earlier entries are already written.
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String zipName = zipNames.get(i);
            if (file.isDirectory()) {
                throw new IllegalArgumentException("Source file is directory.");
            }
            encode(zipOutputStream, file, zipName);
        }
    }

    /**
     * zip圧縮
     * @param zipOutputStream
     * @param file
     * @throws IOException
     */
    private static void encode(ZipOutputStream zipOutputStream, File file, String zipName) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        // DEFAULT_BUFFER_SIZE is 1024, so the file is copied into the entry up to 1024 bytes per
        // read.
        byte[] outputBuf = new byte[DEFAULT_BUFFER_SIZE];
        try {
            ZipEntry ze = new ZipEntry(zipName);
            // putNextEntry also closes the previous entry, so no closeEntry call is needed between
            // files; the last entry is closed when the zip stream is closed.
            zipOutputStream.putNextEntry(ze);
            bufferedInputStream  = new BufferedInputStream(new FileInputStream(file));
            int readFileSize = 0;
            // read returns -1 at end of file, which ends the loop. Each chunk is written with its
            // real length, so a short last read adds no stray bytes.
            while ((readFileSize  = bufferedInputStream.read(outputBuf)) >= 0) {
                zipOutputStream.write(outputBuf, 0, readFileSize);
            }
        } finally {
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
        }
    }
    
    public static String inputStreamToString(InputStream is) {
        // Decodes as UTF-8 whatever the stream's real encoding. An empty stream gives "", since
        // hasNext is false at once.
        Scanner scanner = new Scanner(is, "UTF-8");
        StringBuilder text = new StringBuilder();
        while (scanner.hasNext()) {
            // "\\A" matches only at the start, so the one token is the whole text, line breaks
            // included. Closing the scanner also closes the stream.
            text.append(scanner.useDelimiter("\\A").next());
        }
        scanner.close();
        return text.toString();
    }
    
    public static String findInputStreamByPattern(InputStream is, String pattern) {
        Scanner scanner = new Scanner(is, "UTF-8");
        String text = null;
        // Returns the first line that contains pattern (the first line when pattern is null), or
        // null when no line does.
        while (scanner.hasNext()) {
            // Lines are split on \n only, so with \r\n endings a returned line keeps its \r. The
            // test is a plain substring search, not a regex.
            text = scanner.useDelimiter("\\n").next();
            if (pattern != null && text.indexOf(pattern) < 0) {
                text = null;
            } else {
                break;
            }
        }
        scanner.close();
        return text;
    }

    /**
     * Opening a FileWriter creates the file or truncates an existing one to zero length. Nothing
     * is written, so the result is an empty file; the parent folder must already exist.
     */
    public static void createFile(String filePath) throws IOException {
        try {
            FileWriter fw = new FileWriter(filePath);
            PrintWriter out = new PrintWriter(fw);
            out.close();
            fw.close();
        } catch (IOException e) {
            throw e;
        }
    }

    /** バイトバッファーサイズ定数。 */
    private static final int DEFAULT_BUFFER_SIZE = 1024;

    private static final String BUFFER_SIZE_KEY = "buffer.size";
}
