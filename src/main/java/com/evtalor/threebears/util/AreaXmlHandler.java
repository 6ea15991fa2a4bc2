/*
 * Builds a province, city and district tree from area XML as a SAX parser reports it. Each start
 * tag creates a fresh object named from its first attribute. The matching end tag appends that
 * object to its parent: a district goes into the current city, a city into the current province,
 * and a province into the list. Because of this, a child must be nested inside its parent element.
 * getProvinces is only complete after parsing has finished.
 */
package com.evtalor.threebears.util;

import com.evtalor.threebears.model.City;
import com.evtalor.threebears.model.District;
import com.evtalor.threebears.model.Province;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AreaXmlHandler extends DefaultHandler {

	public List<Province> getProvinces() {
		return provinces;
	}

	private List<Province> provinces;
	Province currentProvince;
	City currentCity;
	District currentDistrict;

	/**
	 * Starting objects exist so the current fields are never null before the first matching start
	 * tag.
	 */
	public AreaXmlHandler() {
		provinces = new ArrayList<Province>();
		currentProvince = new Province();
		currentCity = new City();
		currentDistrict = new District();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (qName.equals("province")) {
			currentProvince = new Province();
			// Attributes are read by position, not by name, so their order in the XML matters; for
			// a district, index 0 is the name and index 1 is the zipcode.
			currentProvince.setName(attributes.getValue(0));
			currentProvince.setCities(new ArrayList<City>());

		} else if (qName.equals("city")) {
			currentCity = new City();
			currentCity.setName(attributes.getValue(0));
			currentCity.setDistricts(new ArrayList<District>());
		} else if (qName.equals("district")) {
			currentDistrict = new District();
			currentDistrict.setName(attributes.getValue(0));
			currentDistrict.setZipcode(attributes.getValue(1));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Children are attached when their element closes, so a district lands in whichever city
		// was opened most recently.
		if (qName.equals("district")) {
			currentCity.getDistricts().add(currentDistrict);
		} else if (qName.equals("city")) {
			currentProvince.getCities().add(currentCity);
		} else if (qName.equals("province")) {
			provinces.add(currentProvince);
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

}
