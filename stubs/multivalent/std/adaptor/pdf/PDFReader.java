/*
 * Stand-in for Multivalent's PDFReader, handing on to PDFBox: the page count, page dictionaries
 * (1-based, with their inherited Resources), objects behind indirect references and the raw data
 * of streams.
 */
package multivalent.std.adaptor.pdf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public class PDFReader {

	final PDDocument document;

	public PDFReader(File file) throws IOException {
		document = Loader.loadPDF(file);
	}

	public int getPageCnt() {
		return document.getNumberOfPages();
	}

	public Dict getPage(int page) {
		PDPage pdPage = document.getPage(page - 1);
		Dict dict = (Dict) convert(pdPage.getCOSObject());
		dict.put("Resources", convert(pdPage.getResources().getCOSObject()));
		return dict;
	}

	public Object getObject(Object o) {
		if (o instanceof IRef) {
			return convert(((IRef) o).object.getObject());
		}
		return o;
	}

	public InputStream getInputStream(IRef iref) throws IOException {
		return ((COSStream) iref.object.getObject()).createRawInputStream();
	}

	public void close() throws IOException {
		document.close();
	}

	private static Object convert(COSBase base) {
		if (base instanceof COSObject) {
			return new IRef((COSObject) base);
		} else if (base instanceof COSDictionary) {
			COSDictionary cos = (COSDictionary) base;
			Dict dict = new Dict(cos);
			for (Iterator iter = cos.keySet().iterator(); iter.hasNext();) {
				COSName key = (COSName) iter.next();
				dict.put(key.getName(), convert(cos.getItem(key)));
			}
			return dict;
		} else if (base instanceof COSArray) {
			List list = new ArrayList();
			for (int i = 0; i < ((COSArray) base).size(); i++) {
				list.add(convert(((COSArray) base).get(i)));
			}
			return list;
		} else if (base instanceof COSName) {
			return ((COSName) base).getName();
		} else if (base instanceof COSNumber) {
			return ((COSNumber) base).floatValue() == ((COSNumber) base).intValue()
				? (Object) new Integer(((COSNumber) base).intValue()) : new Double(((COSNumber) base).floatValue());
		} else if (base instanceof COSString) {
			return new StringBuffer(((COSString) base).getString());
		} else if (base instanceof COSBoolean) {
			return Boolean.valueOf(((COSBoolean) base).getValue());
		}
		return null;
	}
}
