/*
 * Maps a disk UUID to a directory under the current world save and performs file operations inside
 * it. Each public method resolves the UUID with getDiskRoot, which creates the computer_disks
 * folder and the UUID folder when they are missing. It then normalizes the caller's path and uses
 * isSafePath to check that the canonical target stays within that root before touching the disk. A
 * failed check gives a neutral result such as null, false, 0 or an empty array, while I/O errors
 * propagate as IOException. copy and move recurse through relative paths that combineRelative
 * rebuilds.
 */
package com.belvelio.computer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.minecraft.server.MinecraftServer;

public class FileSystemAPI {
    private static File getBaseDir() {
        MinecraftServer server = MinecraftServer.D();
        File root = server.e(".");
        String worldName = server.J();
        
        File saveDir;
        // When server.I() is true, the world folder is looked up under saves/ beside root;
        // otherwise the world name is resolved directly against root.
        if(server.I())
            saveDir = new File(root, "saves/" + worldName);
        else
            saveDir = new File(root, worldName);
            
        File disksDir = new File(saveDir, "computer_disks");
        if(!disksDir.exists()) {
            disksDir.mkdirs();
        }
        return disksDir;
    }

    public static File getDiskRoot(String uuid) {
        // The UUID folder is created here if absent, so every public method below starts from a
        // root directory that exists.
        File root = new File(getBaseDir(), uuid);
        if(!root.exists()) root.mkdirs();
        return root;
    }

    private static boolean isSafePath(File root, File target) throws IOException {
        // Canonical paths resolve .. segments before the comparison, so a path like
        // sub/../../other ends up outside root and fails.
        String rootPath = root.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The target must be the root itself or lie inside it, not in a sibling sharing its name as prefix
        return targetPath.equals(rootPath) || targetPath.startsWith(rootPath + File.separator);
    }

    public static String readFile(String uuid, String path) throws IOException {
        File root = getDiskRoot(uuid);
        // normalizePath strips leading slashes, so /a/b and a/b name the same file under root.
        File target = new File(root, normalizePath(path));
        if (!isSafePath(root, target) || !target.exists() || target.isDirectory()) return null;
        
        StringBuilder sb = new StringBuilder();
        // readLine drops line terminators and a \n is appended after every line, so \r\n endings
        // come back as \n and a last line without a newline gains one.
        BufferedReader br = new BufferedReader(new FileReader(target));
        String line;
        while((line = br.readLine()) != null) sb.append(line).append("\n");
        br.close();
        return sb.toString();
    }

    public static boolean exists(String uuid, String path) throws IOException {
        File root = getDiskRoot(uuid);
        File target = new File(root, normalizePath(path));
        return isSafePath(root, target) && target.exists();
    }

    public static boolean isDirectory(String uuid, String path) throws IOException {
        File root = getDiskRoot(uuid);
        File target = new File(root, normalizePath(path));
        return isSafePath(root, target) && target.exists() && target.isDirectory();
    }

    public static long getSize(String uuid, String path) throws IOException {
        File root = getDiskRoot(uuid);
        File target = new File(root, normalizePath(path));
        // A directory gives 0, just like a missing or out-of-root path, so size alone cannot tell
        // these apart from an empty file.
        if (!isSafePath(root, target) || !target.exists() || target.isDirectory()) return 0L;
        return target.length();
    }

    public static boolean makeDir(String uuid, String path) throws IOException {
        File root = getDiskRoot(uuid);
        File target = new File(root, normalizePath(path));
        if (!isSafePath(root, target)) return false;
        // An existing path succeeds only if it is already a directory; mkdirs also creates missing
        // parents, so a/b/c works even when a does not exist.
        return target.exists() ? target.isDirectory() : target.mkdirs();
    }

    public static boolean delete(String uuid, String path) throws IOException {
        File root = getDiskRoot(uuid);
        File target = new File(root, normalizePath(path));
        if (!isSafePath(root, target) || !target.exists()) return false;
        return deleteRecursive(target);
    }

    private static boolean deleteRecursive(File target) {
        // Children are removed depth-first before the folder itself, because File.delete fails on
        // a non-empty directory. The first failure stops the walk, and children already removed
        // stay removed.
        if (target.isDirectory()) {
            File[] files = target.listFiles();
            if(files != null) {
                for(int i=0; i<files.length; i++) {
                    if(!deleteRecursive(files[i])) return false;
                }
            }
        }
        return target.delete();
    }

    public static boolean copy(String uuid, String fromPath, String toPath) throws IOException {
        File root = getDiskRoot(uuid);
        File fromFile = new File(root, normalizePath(fromPath));
        File toFile = new File(root, normalizePath(toPath));

        if (!isSafePath(root, fromFile) || !isSafePath(root, toFile) || !fromFile.exists()) return false;
        // Nothing is copied onto itself or into a folder inside itself.
        if (isSafePath(fromFile, toFile)) return false;

        // Each child is copied through a recursive call with its paths rebuilt relative to root,
        // so every level repeats the root and self-containment checks; copying docs to backup
        // turns docs/a.txt into backup/a.txt.
        if (fromFile.isDirectory()) {
            if (!toFile.exists() && !toFile.mkdirs()) return false;
            File[] children = fromFile.listFiles();
            if(children != null) {
                for (int i=0; i<children.length; i++) {
                    File child = children[i];
                    String childFromPath = combineRelative(root, child);
                    String childToPath = combineRelative(root, new File(toFile, child.getName()));
                    if (!copy(uuid, childFromPath, childToPath)) return false;
                }
            }
            return true;
        }

        // Missing parent folders of the destination are created first. The stream loop then copies
        // 8 KB at a time until read returns -1, and an existing destination file is truncated and
        // overwritten.
        toFile.getParentFile().mkdirs();
        try (FileInputStream in = new FileInputStream(fromFile);
             FileOutputStream out = new FileOutputStream(toFile)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) >= 0) out.write(buffer, 0, len);
        }
        return true;
    }

    public static boolean move(String uuid, String fromPath, String toPath) throws IOException {
        File root = getDiskRoot(uuid);
        File fromFile = new File(root, normalizePath(fromPath));
        File toFile = new File(root, normalizePath(toPath));

        if (!isSafePath(root, fromFile) || !isSafePath(root, toFile) || !fromFile.exists()) return false;
        toFile.getParentFile().mkdirs();

        // A rename is tried first. If it fails, the original relative paths are copied, the source
        // is deleted, and the result of delete is returned.
        if (fromFile.renameTo(toFile)) return true;
        if (!copy(uuid, fromPath, toPath)) return false;
        return delete(uuid, fromPath);
    }

    private static String combineRelative(File root, File file) throws IOException {
        // Strips the canonical root prefix and one leading separator; for example, root /d/u and
        // file /d/u/x/y.txt give x/y.txt. A file outside that prefix falls back to its bare name.
        String rootPath = root.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.startsWith(rootPath)) {
            String rel = filePath.substring(rootPath.length());
            if (rel.startsWith(File.separator)) rel = rel.substring(1);
            return rel;
        }
        return file.getName();
    }

    public static boolean writeFile(String uuid, String path, String data) throws IOException {
        File root = getDiskRoot(uuid);
        File target = new File(root, normalizePath(path));
        if (!isSafePath(root, target)) return false;
        // Parent folders are created so that writing a/b.txt works on an empty disk. FileWriter
        // truncates any existing file and uses the platform default charset.
        target.getParentFile().mkdirs();
        BufferedWriter bw = new BufferedWriter(new FileWriter(target));
        bw.write(data);
        bw.close();
        return true;
    }

    public static String[] list(String uuid, String path) throws IOException {
        File root = getDiskRoot(uuid);
        File target = new File(root, normalizePath(path));
        if (!isSafePath(root, target) || !target.exists() || !target.isDirectory()) return new String[0];
        // Only bare names are returned, not paths, in whatever order File.list gives them.
        return target.list();
    }

    private static String normalizePath(String path) {
        if(path == null || path.length() == 0) return "";
        path = path.replace('\\', '/');
        while(path.startsWith("/")) path = path.substring(1);
        return path;
    }
}
