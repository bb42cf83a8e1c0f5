/*
 * Shows each ShopCategory as a MenuItemView tile with its trimmed name and an icon. The category
 * with the "all" id gets a bundled drawable, and every other category loads its icon from a URL.
 * The bound category is stored in the view's tag, where the fragment's click listener reads it
 * back.
 */
package com.dradavex.mcpclub.shops

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseRecyclerViewAdapter
import com.dradavex.mcpclub.extensions.toMCPImageUrl
import com.dradavex.mcpclub.widget.MenuItemView

class ShopCategoriesAdapter(context: Context, itemList: List<ShopCategory>)
    : BaseRecyclerViewAdapter<ShopCategory>(context, itemList) {

    override fun getRealItemCount(): Int {
        // itemCount resolves to the getItemCount override below, so this is the list size.
        return itemCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return ShopCategoryViewHolder(MenuItemView(context))
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    inner class ShopCategoryViewHolder(itemView: View) : BaseRecyclerViewAdapter<ShopCategory>.BaseViewHolder(itemView) {

        override fun bindViewHolder(position: Int) {
            val category = itemList[position]

            // The click listener in ShopCategoriesFragment finds the clicked category through this
            // tag.
            itemView.tag = category

            (itemView as MenuItemView).let {
                // Strips leading and trailing spaces and control characters; a null name stays
                // null.
                it.setMenuName(category.name?.trim { c -> c <= ' ' })
                if (category.id == ShopCategory.CATEGORY_ALL) {
                    it.setMenuImage(R.drawable.btn_all)
                } else {
                    it.setImageUrl(category.icon?.toMCPImageUrl())
                }
            }
        }
    }
}
