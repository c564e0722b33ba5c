package cn.lordatix.jtgb.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import cn.lordatix.jtgb.util.TextUtils;
import gira.domain.GiraObject;
import gira.domain.Location;
import gira.domain.MediaFile;
import gira.domain.pojo.EarthPoint;
import gira.domain.util.CalculateDistance;
import gira.domain.util.MD5;

/** The rules of the domain classes and text helpers that the jobs rest on (issues 3 and 6). */
public class DomainRulesTest {

	private static EarthPoint point(double lat, double lon) {
		EarthPoint p = new EarthPoint();
		p.setLatitude(lat);
		p.setLongitude(lon);
		return p;
	}

	/** props text: read line by line (\r\n too), absent key, a key replaced in place, a key removed. */
	@Test
	public void propsReadAndWritten() {
		GiraObject o = new GiraObject();
		assertNull(o.getProp("ZIP"));
		assertTrue(o.getPropMap().isEmpty());
		o.setProps("ZIP:=http://203.0.113.1/GiraImage/zip/location_1001.zip\r\nMD5:=c4cd\nno separator\nicon_angle:=135");
		assertEquals("http://203.0.113.1/GiraImage/zip/location_1001.zip", o.getProp("ZIP"));
		assertEquals("c4cd", o.getProp("MD5"));
		assertNull(o.getProp("ZIPSIZE"));
		assertEquals(Arrays.asList("ZIP", "MD5", "icon_angle"), Arrays.asList(o.getPropMap().keySet().toArray()));

		o.setProp("MD5", "0000");
		o.setProp("download_error", "");
		assertEquals("ZIP:=http://203.0.113.1/GiraImage/zip/location_1001.zip\nMD5:=0000\nicon_angle:=135\ndownload_error:=", o.getProps());
		assertEquals("", o.getProp("download_error"));
		o.setProp("ZIP", null);
		assertEquals("MD5:=0000\nicon_angle:=135\ndownload_error:=", o.getProps());

		// the helpers' parse of the same text: trimmed, lines without ":=" skipped
		Map<String, String> m = TextUtils.parseProps("ZIP:= http://x/a.zip \nbad\nSQLITE_UPDATETIMESTAMP:=1717200000000");
		assertEquals(2, m.size());
		assertEquals("http://x/a.zip", m.get("ZIP"));
		assertEquals("1717200000000", m.get("SQLITE_UPDATETIMESTAMP"));
		assertTrue(TextUtils.parseProps(null).isEmpty());
	}

	/** Equality by id, as DownloadsTab's equals and MediaFacade's set use it (the set itself: DataQueriesTest). */
	@Test
	public void equalityById() {
		MediaFile a = new MediaFile(), b = new MediaFile(), c = new MediaFile();
		a.setId(71002);
		a.setName("老通城门面");
		b.setId(71003);
		c.setId(71002);
		assertTrue(c.equals(a));
		assertEquals(a.hashCode(), c.hashCode());
		assertFalse(a.equals(b));
		Location l = new Location();
		l.setId(71002);
		assertFalse(a.equals(l));
	}

	/** Metres between two points: a degree of latitude, nothing between a point and itself, symmetric. */
	@Test
	public void distanceInMetres() {
		assertEquals(111195, CalculateDistance.calculate(point(0, 0), point(1, 0)), 1);
		assertEquals(0, CalculateDistance.calculate(point(30.57, 114.27), point(30.57, 114.27)), 0);
		double d = CalculateDistance.calculate(point(30.569958, 114.276219), point(30.577420, 114.280150));
		assertEquals(d, CalculateDistance.calculate(point(30.577420, 114.280150), point(30.569958, 114.276219)), 1e-6);
		assertEquals(911, d, 5);
	}

	/** The MD5 text of a file: lower-case hex as the packs' MD5 props, over several buffers; a missing file gives null. */
	@Test
	public void md5OfFile() throws Exception {
		File f = File.createTempFile("md5", ".bin");
		Files.write(f.toPath(), "abc".getBytes("UTF-8"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5Str(f));
		byte[] big = new byte[10000];
		Arrays.fill(big, (byte) 'a');
		Files.write(f.toPath(), big);
		assertEquals("0d0c9c4db6953fee9e03f528cafd7d3e", MD5.getMD5Str(f));
		f.delete();
		assertNull(MD5.getMD5Str(f));
	}

	/** HTML stripped from guide scripts; the contact checks turn away malformed input. */
	@Test
	public void htmlAndContactChecks() {
		assertEquals("老通城始创于1929年，以三鲜豆皮闻名。", TextUtils.removeHtmlTag("<p>老通城始创于<b>1929</b>年，<br/>以三鲜豆皮闻名。</p>"));
		assertEquals("plain", TextUtils.removeHtmlTag("plain"));
		assertNull(TextUtils.removeHtmlTag(null));

		assertTrue(TextUtils.isTextEmail("zhang.san@mail.example.com"));
		for (String bad : new String[] { null, "", "zhang@", "@mail.example", "zhang@localhost", "zhang san@mail.example", "a@b@c.com" }) {
			assertFalse(bad, TextUtils.isTextEmail(bad));
		}
		assertTrue(TextUtils.isTextMobilePhone("13800138000"));
		for (String bad : new String[] { null, "1380013800", "138001380000", "23800138000", "1380013800a", "12800138000" }) {
			assertFalse(bad, TextUtils.isTextMobilePhone(bad));
		}
		assertTrue(TextUtils.isTextTelPhone("027-85551234"));
		assertTrue(TextUtils.isTextTelPhone("85551234"));
		for (String bad : new String[] { null, "", "855512", "027-855512345", "85551234x", "27-85551234" }) {
			assertFalse(bad, TextUtils.isTextTelPhone(bad));
		}
	}
}
