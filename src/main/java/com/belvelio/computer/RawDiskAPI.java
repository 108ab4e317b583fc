/*
 * Treats each ItemZ32Storage item as a fixed-size image file, disk.img, inside the item's
 * FileSystemAPI disk root, and reads or writes it in 512-byte sectors. openImage creates the image
 * at the item's capacity when missing and grows it when opened for writing. readSector and
 * writeSector bound the index by capacity / SECTOR_SIZE, and burnCd copies a source image onto a
 * CD image. Every failure, including an IOException, is reported as false.
 */
package com.belvelio.computer;

import com.belvelio.items.ItemZ32Storage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import unnamed.ur;

public class RawDiskAPI {
    public static final int SECTOR_SIZE = 512;
    /**
     * At 512 bytes per sector, 16 MiB is 32768 sectors, and the CD value of 1440 KiB is 2880.
     */
    public static final long Z32_HARD_DISK_BYTES = 16L * 1024 * 1024;
    public static final long Z32_CD_BYTES = 1440L * 1024;

    public static int getSectorCount(ur stack) {
        long capacity = ItemZ32Storage.getCapacity(stack);
        // Integer division drops a trailing partial sector, so a capacity of 1000 bytes gives 1
        // sector.
        return (int) (capacity / SECTOR_SIZE);
    }

    public static boolean readSector(ur stack, int sectorIndex, byte[] outBuffer) {
        if (!ItemZ32Storage.isReadable(stack) || outBuffer == null || outBuffer.length < SECTOR_SIZE) {
            return false;
        }
        if (sectorIndex < 0 || sectorIndex >= getSectorCount(stack)) {
            return false;
        }

        try (RandomAccessFile file = openImage(stack, false)) {
            // The offset is computed as a long, so index times 512 cannot overflow int before the
            // seek.
            file.seek((long) sectorIndex * SECTOR_SIZE);
            int read = file.read(outBuffer, 0, SECTOR_SIZE);
            // Bytes past the end of the image are zeroed, or all 512 when read returns -1, so a
            // true result always comes with a full sector.
            for (int i = Math.max(read, 0); i < SECTOR_SIZE; ++i) {
                outBuffer[i] = 0;
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeSector(ur stack, int sectorIndex, byte[] data) {
        if (!ItemZ32Storage.isWritable(stack) || data == null || data.length < SECTOR_SIZE) {
            return false;
        }
        if (sectorIndex < 0 || sectorIndex >= getSectorCount(stack)) {
            return false;
        }

        try (RandomAccessFile file = openImage(stack, true)) {
            file.seek((long) sectorIndex * SECTOR_SIZE);
            // Exactly SECTOR_SIZE bytes are written, and any extra bytes in data are ignored.
            file.write(data, 0, SECTOR_SIZE);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean burnCd(ur source, ur blankCd, ur targetCd) {
        // blankCd is only checked with isBlankCd; the image actually written is the one belonging
        // to targetCd.
        if (!ItemZ32Storage.isReadable(source) || !ItemZ32Storage.isBlankCd(blankCd) || !ItemZ32Storage.isCdRom(targetCd)) {
            return false;
        }

        try (RandomAccessFile src = openImage(source, false);
             RandomAccessFile dst = openImage(targetCd, true)) {
            // The target is sized to its own capacity and the loop copies that many bytes. A
            // shorter source is padded with zeros and a longer one is cut off, so a 16 MiB source
            // written to a 1440 KiB CD copies only its first 1440 KiB.
            dst.setLength(ItemZ32Storage.getCapacity(targetCd));

            byte[] buffer = new byte[8192];
            long remaining = ItemZ32Storage.getCapacity(targetCd);
            src.seek(0);
            dst.seek(0);

            while (remaining > 0) {
                int amount = (int) Math.min(buffer.length, remaining);
                int bytes = src.read(buffer, 0, amount);
                if (bytes < 0) {
                    bytes = 0;
                }
                if (bytes < amount) {
                    for (int i = bytes; i < amount; ++i) {
                        buffer[i] = 0;
                    }
                }
                dst.write(buffer, 0, amount);
                remaining -= amount;
            }

            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static RandomAccessFile openImage(ur stack, boolean writable) throws IOException {
        String uuid = ItemZ32Storage.getDiskUUID(stack);
        File root = FileSystemAPI.getDiskRoot(uuid);
        File image = new File(root, "disk.img");
        long capacity = ItemZ32Storage.getCapacity(stack);

        // A missing image is created at full capacity, so every seek within the sector range lands
        // inside the file.
        if (!image.exists()) {
            try (RandomAccessFile created = new RandomAccessFile(image, "rw")) {
                created.setLength(capacity);
            }
        }

        RandomAccessFile file = new RandomAccessFile(image, writable ? "rw" : "r");
        // Only a writable open grows a short image. If setLength fails, the handle is closed
        // before the exception is rethrown, so no open file is left behind.
        if (writable && file.length() < capacity) {
            try {
                file.setLength(capacity);
            } catch (IOException e) {
                file.close();
                throw e;
            }
        }
        return file;
    }
}
