/*
 * Top-level helpers, exposed to Java under the class name BuilderUtils, that join strings, ints,
 * longs and class names in argument order, add models built from a MenuItemDataModel.Builder to a
 * list, fill a set and log a throwable. Functions that take a caller's StringBuilder append to it
 * and so change it, while the rest start from a new builder or plain concatenation.
 */
@file:JvmName("BuilderUtils")

package app.util

import android.os.Bundle
import com.torteria.tvbox.models.MenuItemDataModel
import java.util.ArrayList
import java.util.HashSet

/**
 * The int goes after the string even though it is the first parameter: appendInt(5, "ep") gives
 * "ep5".
 */
fun appendInt(i: Int, s: String): String {
    return StringBuilder(s).append(i).toString()
}

/**
 * The passed builder is changed, and the returned string also holds whatever the builder contained
 * before s1 and s2.
 */
fun appendTwoStrings(builder: StringBuilder, s1: String, s2: String): String {
    builder.append(s1)
    builder.append(s2)
    return builder.toString()
}

fun appendIntAndText(builder: StringBuilder, i: Int, text: String): String {
    builder.append(i)
    builder.append(text)
    return builder.toString()
}

fun concatTwo(base: String, appendix: String): String {
    return StringBuilder(base).append(appendix).toString()
}

fun concatThree(base: String, appendix1: String, appendix2: String): String {
    return StringBuilder(base).append(appendix1).append(appendix2).toString()
}

/**
 * The int sits between the two strings despite the parameter order: concatIntAndStrings(3, "S",
 * "E") gives "S3E".
 */
fun concatIntAndStrings(i: Int, s1: String, s2: String): String {
    return StringBuilder(s1).append(i).append(s2).toString()
}

/**
 * Values alternate in argument order: concatMixed("S", 1, "E", 2) gives "S1E2".
 */
fun concatMixed(s1: String, i: Int, s2: String, i2: Int): String {
    return StringBuilder(s1).append(i).append(s2).append(i2).toString()
}

/**
 * The model is built from the builder's current state and appended at the end of the list.
 */
fun addMenuItem(builder: MenuItemDataModel.Builder, menuItems: MutableList<MenuItemDataModel>) {
    menuItems.add(MenuItemDataModel(builder))
}

/**
 * Returns normally only for null and throws ClassCastException for any non-null argument.
 */
fun requireNullRef(other: Any?) {
    if (other != null)
        throw ClassCastException()
}

/**
 * Equal arguments collapse, so the set grows by anywhere from zero to four entries.
 */
fun addAllToSet(set: HashSet<String>, a: String, b: String, c: String, d: String) {
    set.add(a)
    set.add(b)
    set.add(c)
    set.add(d)
}

fun joinTwo(a: String, b: String): String {
    return a + b
}

fun joinThree(a: String, b: String, c: String): String {
    return a + b + c
}

fun joinFive(a: String, b: String, c: String, d: String, e: String): String {
    return StringBuilder(a).append(b).append(c).append(d).append(e).toString()
}

fun newBuilderWithInt(i: Int, a: String, b: String): StringBuilder {
    return StringBuilder(a).append(i).append(b)
}

fun newBuilderFrom(text: String): StringBuilder {
    return StringBuilder().append(text)
}

fun newBuilderPair(a: String, b: String): StringBuilder {
    return StringBuilder().append(a).append(b)
}

fun newBuilderTriple(a: String, b: String, c: String): StringBuilder {
    return StringBuilder(a).append(b).append(c)
}

/**
 * The message follows the builder's existing content, then msg; a null message is appended as the
 * text "null", and the line is logged at warning level under tag.
 */
fun logThrowable(e: Throwable, suffix: StringBuilder, msg: String, tag: String) {
    suffix.append(e.message)
    suffix.append(msg)
    android.util.Log.w(tag, suffix.toString())
}

fun appendLongAndText(builder: StringBuilder, n: Long, text: String): String {
    builder.append(n)
    builder.append(text)
    return builder.toString()
}

/**
 * The returned builder is new and empty, so the next item starts clean while the finished one is
 * already in the list.
 */
fun addMenuItemAndNewBuilder(builder: MenuItemDataModel.Builder, menuItems: MutableList<MenuItemDataModel>): MenuItemDataModel.Builder {
    menuItems.add(MenuItemDataModel(builder))
    return MenuItemDataModel.Builder()
}

fun newClassCastException(iterator: Iterator<Any>): ClassCastException {
    // Advances the iterator; the item itself is only checked for null
    iterator.next().javaClass
    return ClassCastException()
}

/**
 * Index counts back from the end: 1 returns the last element and list.size the first, while 0 or a
 * value above size throws IndexOutOfBoundsException.
 */
fun getFromEnd(index: Int, list: ArrayList<*>): Any? {
    return list[list.size - index]
}

fun getBundleValue(bundle: Bundle, key1: String?, key2: String, key3: String?, key4: String?): Any? {
    return bundle.get(key4)
}

/**
 * Class.name is the binary name, so a nested class appears with a $ separator.
 */
fun appendClassName(clazz: Class<*>, builder: StringBuilder, suffix: String): String {
    builder.append(clazz.name)
    builder.append(suffix)
    return builder.toString()
}
