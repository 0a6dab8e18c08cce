package xyz.syrenix.app.data.local

import androidx.room.Entity

/**
 * Links a category to a model test; one row per pair.
 */
@Entity(tableName = "category_model_test_cross_ref", primaryKeys = ["categoryId", "modelTestId"])
data class CategoryModelTestCrossRef(
    val categoryId: Int,
    val modelTestId: Int,
)
