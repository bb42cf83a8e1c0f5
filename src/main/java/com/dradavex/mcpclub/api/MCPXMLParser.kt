/*
 * Turns XML response strings into the app's model objects by walking them with an XmlPullParser.
 * The public entry points wrap the string in a parser, move to the first tag and hand off to
 * readSingleObject, which dispatches on the requested KClass to one reader per type. parseList
 * also walks the children of a named root and keeps only those whose tag matches getTagFromClass.
 * Each reader must start on its own start tag, copies known child elements through readString,
 * discards anything else with skip, and returns with the parser on that object's end tag. Types
 * missing from the dispatch throw UnsupportedOperationException.
 */
package com.dradavex.mcpclub.api

import android.util.Xml
import com.dradavex.mcpclub.coupon.ECoupon
import com.dradavex.mcpclub.events.Event
import com.dradavex.mcpclub.events.EventIndex
import com.dradavex.mcpclub.events.EventList
import com.dradavex.mcpclub.events.Events
import com.dradavex.mcpclub.home.CrazyAd
import com.dradavex.mcpclub.parking.ParkingCharge
import com.dradavex.mcpclub.shops.FloorPlan
import com.dradavex.mcpclub.shops.Shop
import com.dradavex.mcpclub.shops.ShopCategory
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.StringReader
import kotlin.reflect.KClass

object MCPXMLParser {

    /**
     * Passed as the namespace to every require call, so tags are checked by name only; this
     * matches the parser's namespace processing being turned off.
     */
    private val NAMESPACE: String? = null

    /**
     * Reads a document whose root element is itself the object, such as a lone popup or
     * parkinginfo element; a root with any other name makes the type's reader fail its require
     * with XmlPullParserException.
     */
    @Throws(XmlPullParserException::class, IOException::class)
    fun <T : Any> parseSingleObject(response: String, cls: KClass<T>): T {
        StringReader(response).use { reader ->
            val parser = Xml.newPullParser()
            // With namespace processing off, a prefixed tag such as x:shop keeps its prefix in
            // parser.name and would not match the plain names used below.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(reader)
            // Moves past the XML declaration and leading whitespace onto the root start tag; every
            // reader calls require(START_TAG) first, so this step must come before them.
            parser.nextTag()

            return readSingleObject(parser, cls)
        }
    }

    /**
     * Collects every direct child of the rootTag element whose name is the class's tag, in
     * document order; other children are skipped whole, and an empty root gives an empty list.
     */
    @Throws(XmlPullParserException::class, IOException::class)
    fun <T : Any> parseList(response: String, rootTag: String, cls: KClass<T>): List<T> {
        StringReader(response).use { reader ->
            val parser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(reader)
            parser.nextTag()

            val objectList = mutableListOf<T>()

            parser.require(XmlPullParser.START_TAG, NAMESPACE, rootTag)
            // Each child reader and skip consume through their own element's end tag, so the first
            // END_TAG seen by this loop is the root's own and ends the scan.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.eventType != XmlPullParser.START_TAG) {
                    continue
                }

                // The tag is looked up only once a child element is reached, so an unsupported
                // class with an empty root returns an empty list instead of throwing.
                if (parser.name == getTagFromClass(cls)) {
                    objectList.add(readSingleObject(parser, cls))
                } else {
                    skip(parser)
                }
            }
            return objectList
        }
    }

    /**
     * Parses the whole response twice under the same root, once for index elements and once for
     * events elements, keeping only the first of each. A missing element leaves that property of
     * Events as the constructor set it.
     */
    @Throws(XmlPullParserException::class, IOException::class)
    fun parseEvents(response: String, rootTag: String): Events {
        val events = Events()

        // Any events element in this pass is skipped, and the index element is skipped in the
        // second pass below.
        val indexList = parseList(response, rootTag, EventIndex::class)
        if (indexList.count() != 0) {
            events.index = indexList[0]
        }

        val eventList = parseList(response, rootTag, EventList::class)
        if (eventList.count() != 0) {
            events.events = eventList[0]
        }

        return events
    }

    /* End Public API */

    private fun getTagFromClass(cls: KClass<*>): String {
        // Each tag here must equal the name the matching reader passes to require, or parseList
        // would pick elements that the reader then rejects.
        return when(cls) {
            CrazyAd::class -> "popup"
            EventIndex::class -> "index"
            EventList::class -> "events"
            Event::class -> "event"
            ShopCategory::class -> "category"
            Shop::class -> "shop"
            ECoupon::class -> "ecoupon"
            ParkingCharge::class -> "parkinginfo"
            FloorPlan::class -> "item"
            else -> {
                throw UnsupportedOperationException("Unexpected Class")
            }
        }
    }

    /**
     * The when branches return different types, so its value is Any. The unchecked cast to T holds
     * only while each branch calls the reader for the class it is keyed on.
     */
    @Suppress("IMPLICIT_CAST_TO_ANY")
    @Throws(XmlPullParserException::class, IOException::class)
    private fun <T : Any> readSingleObject(parser: XmlPullParser, cls: KClass<T>): T {
        return when(cls) {
            CrazyAd::class -> readSingleSlide(parser)
            EventIndex::class -> readSingleEventIndex(parser)
            EventList::class -> readSingleEventList(parser)
            Event::class -> readSingleEvent(parser)
            ShopCategory::class -> readSingleShopCategory(parser)
            Shop::class -> readSingleShop(parser)
            ECoupon::class -> readSingleECoupon(parser)
            ParkingCharge::class -> readSingleParking(parser)
            FloorPlan::class -> readSingleFloorPlan(parser)
            else -> {
                throw UnsupportedOperationException("Unexpected Class")
            }
        } as T
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readSingleSlide(parser: XmlPullParser): CrazyAd {
        // Starts with an empty id; fields whose elements are absent keep whatever the constructor
        // gives them.
        val slide = CrazyAd(id = "")
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "popup")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            // Child order does not matter, and a repeated element overwrites the earlier value
            // because each match simply assigns.
            when (parser.name) {
                "popStarts" -> slide.startDate = readString(parser, "popStarts")
                "popURL" -> slide.url = readString(parser, "popURL")
                "popMobilePath" -> slide.mobileImage = readString(parser, "popMobilePath")
                "popEnds" -> slide.endDate = readString(parser, "popEnds")
                "popPath" -> slide.desktopImage = readString(parser, "popPath")
                "site" -> slide.site = readString(parser, "site")
                "popID" -> slide.id = readString(parser, "popID")
                "popTitle" -> slide.title = readString(parser, "popTitle")
                "display" -> slide.display = readString(parser, "display")
                else -> skip(parser)
            }
        }
        return slide
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readSingleEventIndex(parser: XmlPullParser): EventIndex {
        // Same pattern as the popup reader: unknown children such as nested markup are skipped
        // whole, not parsed.
        val eventIndex = EventIndex("")
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "index")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            when (parser.name) {
                "imgLarge" -> eventIndex.largeImage = readString(parser, "imgLarge")
                "id" -> eventIndex.id = readString(parser, "id")
                "img" -> eventIndex.image = readString(parser, "img")
                "thumbnail" -> eventIndex.thumbnail = readString(parser, "thumbnail")
                "details" -> eventIndex.details = readString(parser, "details")
                else -> skip(parser)
            }
        }

        return eventIndex
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readSingleEventList(parser: XmlPullParser): EventList {
        val eventList = EventList()
        // The cast to ArrayList when adding events relies on this assignment, since mutableListOf
        // creates an ArrayList on the JVM.
        eventList.events = mutableListOf()

        parser.require(XmlPullParser.START_TAG, NAMESPACE, "events")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            val name = parser.name
            if (name == "event") {
                (eventList.events as ArrayList<Event>).add(readSingleEvent(parser))
            } else {
                skip(parser)
            }
        }
        return eventList
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readSingleEvent(parser: XmlPullParser): Event {
        val event = Event("")
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "event")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            // AddToAppMainPage becomes true only when its trimmed text is exactly "1"; "true", "0"
            // or an empty element all give false.
            when (parser.name) {
                "startDate" -> event.startDate = readString(parser, "startDate")
                "CatCode" -> event.categoryCode = readString(parser, "CatCode")
                "CatName" -> event.categoryName = readString(parser, "CatName")
                "startDisplayDateForWebsite" -> event.startDisplayDateForWebsite = readString(parser, "startDisplayDateForWebsite")
                "endDate" -> event.endDate = readString(parser, "endDate")
                "AddToAppMainPage" -> event.isDisplayInLanding = readString(parser, "AddToAppMainPage") == "1"
                "AppimgFile" -> event.landingImage = readString(parser, "AppimgFile")
                "imgLarge" -> event.largeImage = readString(parser, "imgLarge")
                "id" -> event.id = readString(parser, "id")
                "img" -> event.image = readString(parser, "img")
                "title" -> event.title = readString(parser, "title")
                "endDisplayDateForWebsite" -> event.endDisplayDateForWebsite = readString(parser, "endDisplayDateForWebsite")
                "thumbnail" -> event.thumbnail = readString(parser, "thumbnail")
                "details" -> event.details = readString(parser, "details")
                else -> skip(parser)
            }
        }
        return event
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readSingleShopCategory(parser: XmlPullParser): ShopCategory {
        // Only name, icon and id are read; any other child of category is discarded by skip.
        val category = ShopCategory("")
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "category")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            when (parser.name) {
                "name" -> category.name = readString(parser, "name")
                "icon" -> category.icon = readString(parser, "icon")
                "id" -> category.id = readString(parser, "id")
                else -> skip(parser)
            }
        }
        return category
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readSingleShop(parser: XmlPullParser): Shop {
        val shop = Shop("")
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "shop")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            // Every shop field is stored as the trimmed text, with no date or number conversion;
            // parsing those values is left to whoever reads the Shop.
            when (parser.name) {
                "startDate" -> shop.startDate = readString(parser, "startDate")
                "description" -> shop.description = readString(parser, "description")
                "endDate" -> shop.endDate = readString(parser, "endDate")
                "imagePath2" -> shop.image2 = readString(parser, "imagePath2")
                "opening" -> shop.openingTime = readString(parser, "opening")
                "mallId" -> shop.mallId = readString(parser, "mallId")
                "shopId" -> shop.shopId = readString(parser, "shopId")
                "imagePath" -> shop.imagePath = readString(parser, "imagePath")
                "image_v2" -> shop.imageV2 = readString(parser, "image_v2")
                "fpImgPos_NewWebsite_SVG" -> shop.shopAreaSVG = readString(parser, "fpImgPos_NewWebsite_SVG")
                "id" -> shop.id = readString(parser, "id")
                "tel" -> shop.telephone = readString(parser, "tel")
                "name" -> shop.name = readString(parser, "name")
                "catId" -> shop.categoryId = readString(parser, "catId")
                "eDirectoryLogoPath" -> shop.logoPath = readString(parser, "eDirectoryLogoPath")
                "website" -> shop.websiteUrl = readString(parser, "website")
                else -> skip(parser)
            }
        }
        return shop
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readSingleECoupon(parser: XmlPullParser): ECoupon {
        val eCoupon = ECoupon("")
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "ecoupon")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            when (parser.name) {
                "subCatId" -> eCoupon.subCatId = readString(parser, "subCatId")
                "CatCode" -> eCoupon.categoryCode = readString(parser, "CatCode")
                "CatName" -> eCoupon.categoryName = readString(parser, "CatName")
                "description" -> eCoupon.description = readString(parser, "description")
                "validDate" -> eCoupon.validDate = readString(parser, "validDate")
                "shopId" -> eCoupon.shopId = readString(parser, "shopId")
                "imagePath" -> eCoupon.imagePath = readString(parser, "imagePath")
                "id" -> eCoupon.id = readString(parser, "id")
                "tel" -> eCoupon.tel = readString(parser, "tel")
                "name" -> eCoupon.name = readString(parser, "name")
                "catId" -> eCoupon.catId = readString(parser, "catId")
                "terms" -> {
                    // Joins the individual terms into a bulleted list
                    val terms = readStringArray(parser,  tag = "terms",  itemTag = "term")
                    // Each term becomes its own line prefixed with a dash; for terms ["A", "B"]
                    // the builder holds "- A\n- B\n".
                    var termsStr = StringBuilder()
                    for (term in terms) {
                        termsStr.append("- ").append(term).append("\n")
                    }
                    // The trim drops the final newline, so the example becomes "- A\n- B"; with no
                    // term elements the result is an empty string.
                    eCoupon.terms = termsStr.toString().trim { it <= ' ' }
                }
                "downloadPath" -> eCoupon.downloadPath = readString(parser, "downloadPath")
                "logoPath" -> eCoupon.logoPath = readString(parser, "logoPath")
                else -> skip(parser)
            }
        }
        return eCoupon
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readSingleParking(parser: XmlPullParser): ParkingCharge {
        // Every charge, time and date here is copied as raw text, so formats such as currency or
        // time ranges reach ParkingCharge unchanged.
        val parking = ParkingCharge()
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "parkinginfo")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            val tag = parser.name
            // Both the App and Website poster paths are read alongside the EDirectory one, each
            // into its own field.
            when (tag) {
                "PrivateCars_Holiday_HourlyCharge_1stHour" -> parking.privateCarsHolidayHourlyChargeFirstHour = readString(parser, "PrivateCars_Holiday_HourlyCharge_1stHour")
                "PrivateCars_Holiday_HourlyCharge_EveryNextHalfHour" -> parking.privateCarsHolidayHourlyChargeEveryNextHalfHour = readString(parser, "PrivateCars_Holiday_HourlyCharge_EveryNextHalfHour")
                "PrivateCars_Weekday_NightTime" -> parking.privateCarsWeekdayNightTime = readString(parser, "PrivateCars_Weekday_NightTime")
                "EffectiveToDate" -> parking.effectiveToDate = readString(parser, "EffectiveToDate")
                "ParkingPosterPath_EDirectory" -> parking.parkingPosterPathEDirectory = readString(parser, "ParkingPosterPath_EDirectory")
                "PrivateCars_Weekday_NightCharge" -> parking.privateCarsWeekdayNightCharge = readString(parser, "PrivateCars_Weekday_NightCharge")
                "PrivateCars_Holiday_NightCharge" -> parking.privateCarsHolidayNightCharge = readString(parser, "PrivateCars_Holiday_NightCharge")
                "PrivateCars_Holiday_DayCharge" -> parking.privateCarsHolidayDayCharge = readString(parser, "PrivateCars_Holiday_DayCharge")
                "Lorry_HourlyCharge_EveryHalfHour" -> parking.lorryHourlyChargeEveryHalfHour = readString(parser, "Lorry_HourlyCharge_EveryHalfHour")
                "PrivateCars_Weekday_HourlyCharge_EveryNextHalfHour" -> parking.privateCarsWeekdayHourlyChargeEveryNextHalfHour = readString(parser, "PrivateCars_Weekday_HourlyCharge_EveryNextHalfHour")
                "DefinitionOfLorry" -> parking.definitionOfLorry = readString(parser, "DefinitionOfLorry")
                "PrivateCars_Weekday_DayCharge" -> parking.privateCarsWeekdayDayCharge = readString(parser, "PrivateCars_Weekday_DayCharge")
                "EffectiveFromDate" -> parking.effectiveFromDate = readString(parser, "EffectiveFromDate")
                "PrivateCars_Weekday_DayTime" -> parking.privateCarsWeekdayDayTime = readString(parser, "PrivateCars_Weekday_DayTime")
                "PrivateCars_Holiday_DayTime" -> parking.privateCarsHolidayDayTime = readString(parser, "PrivateCars_Holiday_DayTime")

                "ParkingPosterPath_App" -> parking.parkingPosterPathApp = readString(parser, "ParkingPosterPath_App")
                "ParkingPosterPath_Website" -> parking.parkingPosterPathWebsite = readString(parser, "ParkingPosterPath_Website")


                "PrivateCars_Weekday_HourlyCharge_1stHour" -> parking.privateCarsWeekdayHourlyChargeFirstHour = readString(parser, "PrivateCars_Weekday_HourlyCharge_1stHour")
                "PrivateCars_Holiday_NightTime" -> parking.privateCarsHolidayNightTime = readString(parser, "PrivateCars_Holiday_NightTime")
                else -> skip(parser)
            }
        }
        return parking
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readSingleFloorPlan(parser: XmlPullParser): FloorPlan {
        val floorPlan = FloorPlan()
        // The element name is item, which getTagFromClass also maps to FloorPlan, so a list of
        // floor plans is read from item children of the given root.
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "item")

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            val tag = parser.name
            when (tag) {
                "mallId" -> floorPlan.mallID = readString(parser, "mallId")
                "svg" -> floorPlan.svg = readString(parser, "svg")
                "floor" -> floorPlan.floor = readString(parser, "floor")
                "version" -> floorPlan.version = readString(parser, "version")
                else -> skip(parser)
            }
        }
        return floorPlan
    }

    /* Util */

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readString(parser: XmlPullParser, tag: String): String {
        // Stays empty when the element has no text, as with <tag/> or <tag></tag>, since next()
        // then returns END_TAG directly.
        var result = ""
        parser.require(XmlPullParser.START_TAG, NAMESPACE, tag)
        // Only text-only elements are handled: if a child element follows the text, nextTag throws
        // XmlPullParserException instead of skipping it.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.text
            // Steps from the text onto the element's end tag, which the require below confirms.
            parser.nextTag()
        }
        parser.require(XmlPullParser.END_TAG, NAMESPACE, tag)
        // Trimming with this predicate removes whitespace and control characters at both ends, so
        // " 12\n" becomes "12".
        return result.trim { it <= ' ' }
    }

    /**
     * Returns the trimmed text of each itemTag child in order. Other children are skipped, and an
     * empty container yields an empty list.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    private fun readStringArray(parser: XmlPullParser, tag: String, itemTag: String): List<String> {
        val stringArray = mutableListOf<String>()

        parser.require(XmlPullParser.START_TAG, NAMESPACE, tag)
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            val name = parser.name
            if (name == itemTag) {
                stringArray.add(readString(parser, itemTag))
            } else {
                skip(parser)
            }
        }

        return stringArray
    }

    /**
     * Discards an element and everything nested in it, leaving the parser on that element's own
     * end tag so the caller's next() continues with its sibling.
     */
    @Throws(XmlPullParserException::class, IOException::class)
    private fun skip(parser: XmlPullParser) {
        // Must be called on a start tag; called anywhere else it would count from the wrong level,
        // so it throws instead.
        if (parser.eventType != XmlPullParser.START_TAG) {
            throw IllegalStateException()
        }

        // Counts open elements. For <a><b/></a> starting on a, depth goes 1 to 2 on b's start,
        // back to 1 on b's end, and to 0 on a's end, where the loop stops.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }
}
