/*
 * Immutable snapshot of one packet result, passed from BatchRecordRequest to
 * BatchRequestRecordData. It holds the packet index, body bytes, capture time, file name and final
 * download state.
 */
package com.pellerex.zoobii.net;

public class BatchRecordEntry {


    private int packetIndex = 0;
    private byte[] recvData = null;
    private long timeTick = 0;
    private String fileName = "";
    private BatchRecordRequest.DownloadStats downloadStats = BatchRecordRequest.DownloadStats.start_state;

    /**
     * Copies the body so the entry does not share the request's buffer, and a null body stays
     * null. Errors during construction are printed rather than thrown.
     */
    public BatchRecordEntry(int packetIndexTmp, byte[] tmpData, long tmpTick, String tmpFileName, BatchRecordRequest.DownloadStats downloadStatsTmp) {
        try {

            packetIndex = packetIndexTmp;
            if (tmpData != null) {

                recvData = new byte[tmpData.length];
                if (recvData != null) {
                    System.arraycopy(tmpData, 0, recvData, 0, tmpData.length);
                }
            }
            timeTick = tmpTick;
            fileName = tmpFileName;
            downloadStats = downloadStatsTmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPacketIndex() {
        return packetIndex;
    }

    public long getTimeTick() {
        return timeTick;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns the internal array itself, so a caller that changes it also changes the entry.
     */
    public byte[] getData() {
        return recvData;
    }

    public BatchRecordRequest.DownloadStats getState() {
        return downloadStats;
    }
}
