/*
 * Holds a chunk of decoded PCM bytes together with its len, offset and end-of-stream flag.
 */
package InternetRadio.all.bean;

import cn.soltetro.utils.PlaybackEngine;

import java.util.Vector;

/**
 * 解码后的一块PCM数据
 */
public class SolteTro_PcmBlock {
	public byte[] data;
	public int len;
	public int offset;
	public boolean lastBlock = false;

	public SolteTro_PcmBlock(int len) {
		// Allocates a new buffer exactly len bytes long, with offset left at 0.
		this.data = new byte[len];
		this.len = len;
	}

	public SolteTro_PcmBlock(byte[] data, int len, int offset, boolean lastBlock, PlaybackEngine eg) {
		this.data = data;
		this.len = len;
		this.offset = offset;
		this.lastBlock = lastBlock;
	}

	public int getLen() {
		return len;
	}

	// 放入PCM缓冲区, 空块不放
	public void addPcmItem2Vector(Vector<SolteTro_PcmBlock> v) {
		// A block with len 0 is not added, even when lastBlock is set.
		if (len > 0) {
			v.add(this);
		}
	}
}
