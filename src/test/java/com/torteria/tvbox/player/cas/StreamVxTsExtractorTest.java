/*
 * Builds a small transport stream in memory: a PAT, a PMT with one metadata stream on PID 0x101,
 * and three single-packet PES that carry the same ID3 tag. The first two PES are AES-encrypted
 * under KEY and flagged scrambled. The extractor from StreamVxTsOnlyExtractorsFactory gets the
 * same key and reads the stream through an anonymous output. That output appends all sample bytes
 * to one buffer and counts sampleMetadata calls, so the buffer can be cut into 170-byte samples
 * and compared with the clear tag.
 */
package com.torteria.tvbox.player.cas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A multicast TS with one ID3 stream, two packets scrambled with the CAS key and one clear: the
 * extractor made by the player's factory hands on the same clear samples for all three.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamVxTsExtractorTest
{
	/**
	 * Scrambles the packets below and is also the factory's CAS key; the two must match for the
	 * samples to come out clear.
	 */
	static final byte[] KEY = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

	/**
	 * MPEG-2 section CRC-32: polynomial 0x04C11DB7, register starting at 0xFFFFFFFF, bits taken
	 * most significant first, no final inversion, appended big-endian.
	 */
	static byte[] withCrc(byte[] section)
	{
		int crc = 0xFFFFFFFF;
		for (byte b : section)
		{
			crc ^= (b & 0xFF) << 24;
			for (int k = 0; k < 8; k++) crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
		}
		final byte[] out = Arrays.copyOf(section, section.length + 4);
		for (int k = 0; k < 4; k++) out[section.length + k] = (byte) (crc >> (24 - 8 * k));
		return out;
	}

	/**
	 * Puts one section in one packet: payload-unit-start with the PID, payload only, counter 0, a
	 * zero pointer field at byte 4, the section from byte 5 and 0xFF stuffing after it, so a
	 * section can be at most 183 bytes.
	 */
	static byte[] sectionPacket(int pid, byte[] section)
	{
		final byte[] packet = new byte[188];
		Arrays.fill(packet, (byte) 0xFF);
		packet[0] = 0x47;
		packet[1] = (byte) (0x40 | (pid >> 8));
		packet[2] = (byte) pid;
		packet[3] = 0x10;
		packet[4] = 0;
		System.arraycopy(section, 0, packet, 5, section.length);
		return packet;
	}

	/** One PES (private stream 1, data aligned, with a PTS) filling one packet on PID 0x101. */
	static byte[] pesPacket(int counter, byte[] id3, boolean scrambled) throws Exception
	{
		final byte[] payload = new byte[184];
		// 1, 2 and 3 seconds on the 90 kHz clock for counters 0 to 2.
		final long pts = 90000L * (counter + 1);
		// 14 header bytes: stream id 0xBD, length 178 (184 minus the 6 bytes up to and including
		// the length field), 0x84 for data aligned, 0x80 for PTS only, 5 header bytes, then the
		// 33-bit PTS split 3/15/15 with marker bits; together with the 170-byte tag they fill the
		// 184-byte payload exactly.
		final byte[] header = {0, 0, 1, (byte) 0xBD, 0, (byte) 178, (byte) 0x84, (byte) 0x80, 5,
			(byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22), (byte) (((pts >> 14) & 0xFE) | 1), (byte) (pts >> 7), (byte) (((pts << 1) & 0xFE) | 1)};
		System.arraycopy(header, 0, payload, 0, header.length);
		System.arraycopy(id3, 0, payload, header.length, id3.length);
		if (scrambled)
		{
			final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			// Eleven blocks, 176 bytes, are encrypted; the last 8 bytes are shorter than a block
			// and stay clear.
			cipher.doFinal(payload, 0, 176, payload, 0);
		}
		final byte[] packet = new byte[188];
		packet[0] = 0x47;
		packet[1] = 0x41;
		packet[2] = 0x01;
		// Scrambling bits '10', payload only, and the counter in the low nibble, so it must stay
		// below 16.
		packet[3] = (byte) ((scrambled ? 0x80 : 0) | 0x10 | counter);
		System.arraycopy(payload, 0, packet, 4, 184);
		return packet;
	}

	@Test
	public void scrambledPacketsComeOutClear() throws Exception
	{
		final byte[] id3 = new byte[170];
		id3[0] = 'I';
		id3[1] = 'D';
		id3[2] = '3';
		id3[3] = 4;
		// Syncsafe size 160 counts the bytes after the 10-byte header, which makes a 170-byte tag.
		id3[9] = (byte) 160;
		for (int k = 10; k < id3.length; k++) id3[k] = (byte) k;
		final ByteArrayOutputStream ts = new ByteArrayOutputStream();
		ts.write(sectionPacket(0, withCrc(new byte[]{0, (byte) 0xB0, 13, 0, 1, (byte) 0xC1, 0, 0, 0, 1, (byte) 0xE1, 0x00})));
		// PMT: PCR PID 0x101, no descriptors, stream type 0x15 on PID 0x101; the length 18 is 5
		// fixed bytes, 4 for PCR PID and info length, 5 for the stream entry and 4 for the CRC.
		ts.write(sectionPacket(0x100, withCrc(new byte[]{2, (byte) 0xB0, 18, 0, 1, (byte) 0xC1, 0, 0, (byte) 0xE1, 0x01, (byte) 0xF0, 0, 0x15, (byte) 0xE1, 0x01, (byte) 0xF0, 0})));
		ts.write(pesPacket(0, id3, true));
		ts.write(pesPacket(1, id3, true));
		ts.write(pesPacket(2, id3, false));
		final byte[] stream = ts.toByteArray();

		final StreamVxTsOnlyExtractorsFactory factory = new StreamVxTsOnlyExtractorsFactory();
		factory.setCasKey(KEY);
		final Extractor extractor = factory.createExtractors()[0];
		final ByteArrayOutputStream samples = new ByteArrayOutputStream();
		final int[] sampleCount = {0};
		extractor.init(new ExtractorOutput()
		{
			@Override
			public TrackOutput track(int id, int type)
			{
				return new TrackOutput()
				{
					@Override
					public void format(Format format) {}

					@Override
					public int sampleData(DataReader input, int length, boolean allowEndOfInput, int part) throws java.io.IOException
					{
						final byte[] bytes = new byte[length];
						final int read = input.read(bytes, 0, length);
						samples.write(bytes, 0, read);
						return read;
					}

					@Override
					public void sampleData(ParsableByteArray data, int length, int part)
					{
						final byte[] bytes = new byte[length];
						data.readBytes(bytes, 0, length);
						samples.write(bytes, 0, length);
					}

					@Override
					public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData)
					{
						sampleCount[0]++;
					}
				};
			}

			@Override
			public void endTracks() {}

			@Override
			public void seekMap(SeekMap seekMap) {}
		});
		// A live multicast stream has no known length.
		final ExtractorInput input = new DefaultExtractorInput(new DataReader()
		{
			int position = 0;

			@Override
			public int read(byte[] buffer, int offset, int length)
			{
				if (position >= stream.length) return C.RESULT_END_OF_INPUT;
				final int count = Math.min(length, stream.length - position);
				System.arraycopy(stream, position, buffer, offset, count);
				position += count;
				return count;
			}
		}, 0, C.LENGTH_UNSET);
		while (extractor.read(input, new PositionHolder()) == Extractor.RESULT_CONTINUE) {}

		assertEquals(3, sampleCount[0]);
		final byte[] out = samples.toByteArray();
		// The samples lie back to back in the shared buffer, 170 bytes each.
		for (int s = 0; s < 3; s++) assertArrayEquals(id3, Arrays.copyOfRange(out, s * id3.length, (s + 1) * id3.length));
	}
}
