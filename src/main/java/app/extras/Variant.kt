/*
 * An open subclass that adds nothing to ChorusInfoClickListener.
 */
package app.extras

open class Variant : ChorusInfoClickListener()
