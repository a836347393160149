/*
 * Stand-in for the TasBar SDK's ReadOptions: which symbologies and scan directions BarReader
 * reads with. Code 11, Code 32, Patch and Telepen are read by nothing here (ZXing has no reader
 * for them). ZXing picks its own scan lines, so scanInterval is carried for the settings dialog
 * but not applied, and xOptions (quiet zone and guard variants) are carried but not applied.
 */
package tasman.bars;

import java.util.Properties;

public class ReadOptions {

	public boolean code11;
	public boolean code128;
	public boolean code32;
	public boolean code39;
	public boolean code93;
	public boolean codeCodabar;
	public boolean codeEAN13;
	public boolean codeEAN8;
	public boolean codeI2of5;
	public boolean codePatch;
	public boolean codePDF417;
	public boolean codeTelepen;
	public boolean codeUPCa;
	public boolean codeUPCe;
	public boolean codeDataMatrix;
	/** bars read left to right */
	public boolean readEast = true;
	/** bars read right to left (upside down) */
	public boolean readWest;
	/** bars read bottom to top */
	public boolean readNorth;
	/** bars read top to bottom */
	public boolean readSouth;
	public boolean plus2;
	public boolean plus5;
	public boolean enforceChecksum;
	/** pixels between scan lines */
	public int scanInterval = 5;
	public Properties xOptions;
	public Object reserved;

	public ReadOptions() {
	}

	public ReadOptions(ReadOptions other) {
		code11 = other.code11;
		code128 = other.code128;
		code32 = other.code32;
		code39 = other.code39;
		code93 = other.code93;
		codeCodabar = other.codeCodabar;
		codeEAN13 = other.codeEAN13;
		codeEAN8 = other.codeEAN8;
		codeI2of5 = other.codeI2of5;
		codePatch = other.codePatch;
		codePDF417 = other.codePDF417;
		codeTelepen = other.codeTelepen;
		codeUPCa = other.codeUPCa;
		codeUPCe = other.codeUPCe;
		codeDataMatrix = other.codeDataMatrix;
		readEast = other.readEast;
		readWest = other.readWest;
		readNorth = other.readNorth;
		readSouth = other.readSouth;
		plus2 = other.plus2;
		plus5 = other.plus5;
		enforceChecksum = other.enforceChecksum;
		scanInterval = other.scanInterval;
		xOptions = other.xOptions;
		reserved = other.reserved;
	}
}
