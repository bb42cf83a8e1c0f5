/*
 * Holds the options for one registration category and turns them into text labels, and the
 * constants are the category key strings.
 */
package com.dradavex.mcpclub.model

class ClubRegistrationChoices {

    companion object {
        const val CATEGORY_CHILDREN = "noofson"
        const val CATEGORY_COUNTRY = "livecountry"
        const val CATEGORY_SALUTATION = "salutation"
        const val CATEGORY_OCCUPATION = "occupation"
        const val CATEGORY_TRANSPORTATION = "transport"
        const val CATEGORY_MARRIAGE = "marriage"
        const val CATEGORY_GENDER = "gender"
        const val CATEGORY_VISIT_FREQUENCY = "visit"
        const val CATEGORY_RESIDENT_AREA = "livearea"
    }

    var list: List<ClubRegistrationChoice>? = ArrayList()

    var category: String? = ""

    /**
     * Returns one description per option in list order and uses an empty string for a null
     * description, while a null list gives an empty result.
     */
    fun getChoicesInStringList(): List<String> {
        val list = ArrayList<String>()
        this.list?.let {
            for (choice: ClubRegistrationChoice in it)
                list.add(choice.description ?: "")
        }
        return list
    }

}
