/*
 * Renders one PointsRecord inside a custom LinearLayout that inflates widget_points_record into
 * itself: the date, the earlier balance, the transactions grouped by category, and the resulting
 * balance. Assigning pointsRecord rebuilds the transaction container from scratch. Each
 * transaction row is inflated from its own layout. Dividers and a closing spacer are plain Views
 * built in code.
 */
package com.dradavex.mcpclub.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.getColorCompat
import com.dradavex.mcpclub.extensions.inflate
import com.dradavex.mcpclub.extensions.dp
import com.dradavex.mcpclub.extensions.setHtml
import com.dradavex.mcpclub.extensions.setTextAppearanceCompat
import com.dradavex.mcpclub.model.PointsRecord
import com.dradavex.mcpclub.model.PointsRecordTransaction

class PointsRecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    var pointsRecord: PointsRecord?= null
    set(value) {
        field = value
        updateTransactions()
    }
    private val tvDate: TextView
    private val llTransactionsContainer: LinearLayout
    private val tvLastRemainingLabel: TextView
    private val tvLastRemaining: TextView
    private val tvRemainingLabel: TextView
    private val tvRemaining: TextView

    init {
        // The layout is attached with this view as its root, so the findViewById calls below can
        // find its children.
        LinearLayout.inflate(context, R.layout.widget_points_record, this)
        tvDate = findViewById(R.id.tv_points_record_date)
        llTransactionsContainer = findViewById(R.id.ll_points_record_transactions_container)
        tvLastRemainingLabel = findViewById(R.id.tv_points_record_last_remaining_label)
        tvLastRemaining = findViewById(R.id.tv_points_record_last_remaining_value)
        tvRemainingLabel = findViewById(R.id.tv_points_record_remaining_label)
        tvRemaining = findViewById(R.id.tv_points_record_remaining)
        // pointsRecord is still null while init runs, so this call returns at once.
        updateTransactions()
    }

    private fun updateTransactions() {
        if (pointsRecord == null) return
        // Clearing first keeps repeated assignments from stacking old rows, dividers and spacers.
        llTransactionsContainer.removeAllViews()
        tvDate.text = pointsRecord!!.dateTime
        tvLastRemainingLabel.text = pointsRecord!!.lastRemainingLabel
        tvLastRemaining.text = pointsRecord!!.lastRemainingText
        // Group transactions by category, separated by dividers
        val type1Transactions = pointsRecord!!.transactions.filter { it.categoryID == PointsRecordTransaction.TYPE_ADD }
        // A transaction whose categoryID matches none of the three constants is left out of every
        // group and is never shown.
        val type2Transactions = pointsRecord!!.transactions.filter { it.categoryID == PointsRecordTransaction.TYPE_DEDUCT }
        val type3Transactions = pointsRecord!!.transactions.filter { it.categoryID == PointsRecordTransaction.TYPE_ADJUST }
        // A leading divider is added only when at least one group has rows.
        if (type1Transactions.isNotEmpty() || type2Transactions.isNotEmpty() || type3Transactions.isNotEmpty()) {
            llTransactionsContainer.addView(generateDivider())
        }
        for (item in type1Transactions) {
            llTransactionsContainer.addView(generateTransactionItem(item))
        }
        // Dividers go only between non-empty groups. For example, with 2 add, 0 deduct and 1
        // adjust, the order is: divider, 2 add rows, divider, 1 adjust row, spacer. The check at
        // 64 fails because the deduct group is empty, so no second divider is added.
        if (type1Transactions.isNotEmpty() && (type2Transactions.isNotEmpty() || type3Transactions.isNotEmpty())) {
            llTransactionsContainer.addView(generateDivider())
        }
        for (item in type2Transactions) {
            llTransactionsContainer.addView(generateTransactionItem(item))
        }
        if (type2Transactions.isNotEmpty() && (type3Transactions.isNotEmpty())) {
            llTransactionsContainer.addView(generateDivider())
        }
        for (item in type3Transactions) {
            llTransactionsContainer.addView(generateTransactionItem(item))
        }
        // The spacer is appended even when there are no transactions.
        llTransactionsContainer.addView(generatePaddingView())
        tvRemainingLabel.text = pointsRecord!!.remainingLabel
        tvRemaining.text = pointsRecord!!.remainingText
    }

    private fun generateTitle(title: String): TextView {
        val v = TextView(context)
        v.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        v.text = title
        v.setPadding(12.dp(), 12.dp(), 12.dp(), 12.dp())
        v.setTextAppearanceCompat(context, R.style.clubDark16)
        return v
    }

    private fun generateTransactionItem(transaction: PointsRecordTransaction): View {
        // Passing the container with attachToRoot false gives the row LinearLayout params from its
        // XML, but the caller still has to add it.
        val v = context.inflate(R.layout.item_points_record_transaction, llTransactionsContainer, false)
        val tvLabel = v.findViewById<TextView>(R.id.tv_points_record_transaction_label)
        val tvValue = v.findViewById<TextView>(R.id.tv_points_record_transaction_value)
        // detail is rendered as HTML, while valueText is set as plain text.
        tvLabel.setHtml(transaction.detail)
        tvValue.text = transaction.valueText

        // A value of zero counts as non-negative, so it takes the primary color.
        if (transaction.value >= 0) tvValue.setTextColor(context.getColorCompat(R.color.clubPrimary))
        else tvValue.setTextColor(context.getColorCompat(R.color.clubDark))
        return v
    }

    private fun generateDivider():View {
        val view = View(context)
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.dp()
        )
        // The margins are left, top, right, bottom, so the 1dp line is inset only at the start.
        params.setMargins(8.dp(), 6.dp(), 0.dp(), 6.dp())
        view.layoutParams = params
        view.setBackgroundColor(context.getColorCompat(R.color.clubGreyLight))
        return view
    }

    private fun generatePaddingView():View {
        val view = View(context)
        // This is an empty 8dp-high View that only adds space below the last row.
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                8.dp()
        )
        view.layoutParams = params
        return view
    }
}
