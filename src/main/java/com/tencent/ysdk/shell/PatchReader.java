package com.tencent.ysdk.shell;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the inflated patch, all numbers big-endian:
 * header: u16 signature, u16 version, u16 algorithm, int entryCount, int recordCount,
 * int oldDataSize, int newApkSize, int extra length, extra bytes; then int flags.
 * Algorithm 32: entryCount entries of byte dataType, int dataSize, int header length, the local
 * header, the 16-byte data descriptor when the header's flag bit 3 is set, then dataSize bytes for
 * type 1.
 * Algorithms 64 and 128: recordCount bsdiff records (int oldOffset, u16 method, int compressed
 * size, int data length), recordCount compress records (int outputOffset, int compressed size,
 * int data length, byte level, u16 method, int crc), int bsdiff length and the bsdiff data, then
 * entryCount entries of byte dataType, int header length, the local header, the descriptor as
 * above, int oldDataOffset, int oldDataLength, and the compressed data for type 1.
 * Both end with the new apk's central directory and end record, as they are.
 */
public class PatchReader {

    private final GzipPatchStream stream;
    private final DataInputStream in;
    private PatchFileHeader header;
    private int entryIndex = 0;
    private int entryDataLeft = 0;

    public PatchReader(InputStream patchStream) {
        stream = patchStream instanceof GzipPatchStream ? (GzipPatchStream) patchStream : new GzipPatchStream(patchStream);
        in = new DataInputStream(stream);
    }

    public PatchFileHeader readHeader() throws IOException {
        header = new PatchFileHeader();
        header.signature = in.readUnsignedShort();
        header.versionCode = in.readUnsignedShort();
        header.algorithm = in.readShort();
        header.entryCount = in.readInt();
        header.recordCount = in.readInt();
        header.oldDataSize = in.readInt();
        header.newApkSize = in.readInt();
        header.extraInfo = new byte[in.readInt()];
        in.readFully(header.extraInfo);
        return header;
    }

    public PatchFlag readFlag() throws IOException {
        return new PatchFlag(in.readInt());
    }

    private void readHeaders(EntryRecord entry) throws IOException {
        byte[] raw = new byte[in.readInt()];
        in.readFully(raw);
        entry.localHeader = new EntryRecord.LocalHeader(raw);
        if ((entry.localHeader.flags & 8) == 8) {
            byte[] descriptor = new byte[16];
            in.readFully(descriptor);
            entry.dataDescriptor = new EntryRecord.DataDescriptor(descriptor);
        }
    }

    /** The next entry, or null after the last. */
    public EntryRecord nextEntry() throws IOException {
        if (entryIndex >= header.entryCount) {
            return null;
        }
        EntryRecord entry = new EntryRecord();
        entry.dataType = in.readByte();
        entry.dataSize = in.readInt();
        readHeaders(entry);
        entryDataLeft = entry.dataType == 1 ? entry.dataSize : 0;
        entryIndex++;
        return entry;
    }

    public EntryRecord64 nextEntry64() throws IOException {
        EntryRecord64 entry = new EntryRecord64();
        entry.dataType = in.readByte();
        readHeaders(entry);
        entry.oldDataOffset = in.readInt();
        entry.oldDataLength = in.readInt();
        entryIndex++;
        return entry;
    }

    /** Reads the current entry's data; 0 once it is all read. */
    public int readEntryData(byte[] buffer, int off, int len) throws IOException {
        if (entryDataLeft <= 0) {
            return 0;
        }
        int count = in.read(buffer, off, Math.min(len, entryDataLeft));
        if (count < 0) {
            throw new java.io.EOFException("entry data cut short");
        }
        entryDataLeft -= count;
        return count;
    }

    public void skipEntryData() throws IOException {
        stream.skip(entryDataLeft);
        entryDataLeft = 0;
    }

    public List<PatchEntry> readBsdiffRecords() throws IOException {
        List<PatchEntry> records = new ArrayList<PatchEntry>();
        for (int i = 0; i < header.recordCount; i++) {
            PatchEntry record = new PatchEntry();
            record.oldOffset = in.readInt();
            record.compressMethod = in.readShort();
            record.compressedSize = in.readInt();
            record.dataLength = in.readInt();
            records.add(record);
        }
        return records;
    }

    public List<FileEntry> readCompressRecords() throws IOException {
        List<FileEntry> records = new ArrayList<FileEntry>();
        for (int i = 0; i < header.recordCount; i++) {
            FileEntry record = new FileEntry();
            record.outputOffset = in.readInt();
            record.compressedSize = in.readInt();
            record.dataLength = in.readInt();
            record.compressLevel = in.readByte();
            record.compressMethod = in.readShort();
            record.crc = in.readInt();
            records.add(record);
        }
        return records;
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public int read(byte[] buffer) throws IOException {
        return in.read(buffer);
    }

    public int read(byte[] buffer, int off, int len) throws IOException {
        in.readFully(buffer, off, len);
        return len;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public long getPosition() {
        return stream.getPosition();
    }

    public void close() throws IOException {
        in.close();
    }
}
