package com.telsafen.android.ui

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.InputStream

/**
 * Reads an XML file into a tree of nodes: tag, attributes, direct text and child elements.
 */
class XmlFile {
    class Node(val tag: String) {
        val attributes = LinkedHashMap<String, String>()
        val nodes = ArrayList<Node>()
        /** The node's own text, trimmed; the text of child elements is not included. */
        var content = ""
            internal set

        fun getAttribute(name: String): String? = attributes[name]

        fun getAttribute(name: String, default: String): String = attributes[name] ?: default

        /** A missing or non-numeric attribute gives the default. */
        fun getIntAttr(name: String, default: Int): Int = attributes[name]?.toIntOrNull() ?: default

        /** The first child element with this tag. */
        fun getNode(name: String): Node? = nodes.firstOrNull { it.tag == name }
    }

    companion object {
        /** The root element, or null for malformed or unreadable input. The stream is closed. */
        @JvmStatic
        fun load(stream: InputStream): Node? {
            try {
                stream.use {
                    val parser = Xml.newPullParser()
                    parser.setInput(it, null)
                    val stack = ArrayList<Node>()
                    val texts = ArrayList<StringBuilder>()
                    var root: Node? = null
                    while (true) {
                        when (parser.next()) {
                            XmlPullParser.START_TAG -> {
                                val node = Node(parser.name)
                                for (i in 0 until parser.attributeCount)
                                    node.attributes[parser.getAttributeName(i)] = parser.getAttributeValue(i)
                                if (stack.isEmpty()) root = node else stack.last().nodes.add(node)
                                stack.add(node)
                                texts.add(StringBuilder())
                            }
                            XmlPullParser.TEXT -> if (texts.isNotEmpty()) texts.last().append(parser.text)
                            XmlPullParser.END_TAG -> {
                                stack.removeAt(stack.size - 1).content = texts.removeAt(texts.size - 1).toString().trim()
                            }
                            // An unclosed element means a truncated file.
                            XmlPullParser.END_DOCUMENT -> return if (stack.isEmpty()) root else null
                        }
                    }
                }
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }
    }
}
