/*
 * Holds the category list parsed from the API and mirrors it into the ActiveAndroid database. In
 * one transaction, sync removes stored categories missing from the response, then inserts or
 * updates each listed category by remote id. Any exception rolls the transaction back and makes
 * sync return false. hasChanges records whether any row was inserted, changed or removed.
 */
package br.com.torbefen.api;

import br.com.torbefen.model.GameCategory;
import br.com.torbefen.model.Thumb;

import com.activeandroid.ActiveAndroid;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Categories {
    @SerializedName("games_categories") private List<GameCategory> categories;
    public boolean hasChanges = false;

    public boolean sync() {
        ActiveAndroid.beginTransaction();

        try {
            removeDeletedCategories();
            for(GameCategory category : categories) {
                saveOrUpdate(category);
            }
            // Without this mark, endTransaction rolls back, which is what happens on the exception
            // path.
            ActiveAndroid.setTransactionSuccessful();
        }
        catch(Exception exception) {
            exception.printStackTrace();
            return false;
        }
        finally {
            ActiveAndroid.endTransaction();
        }

        return true;
    }

    public void newCategory(GameCategory category) {
        hasChanges = true;
        // The thumb is stored before the category, so it exists when the category row is saved.
        category.getThumb().save();
        category.save();
    }

    public void updateCategory(GameCategory category, GameCategory categoryFromDB) {
        // Only a strictly newer server timestamp overwrites; an equal or older one leaves the row
        // and hasChanges untouched.
        if (category.getUpdatedAt().after(categoryFromDB.getUpdatedAt())) {
            hasChanges = true;
            updateCategoryAttributes(category, categoryFromDB);
            updateThumbAttributes(category.getThumb(), categoryFromDB.getThumb());
        }
    }

    public void updateCategoryAttributes(GameCategory category, GameCategory categoryFromDB) {
        categoryFromDB.setName(category.getName());
        categoryFromDB.setUpdatedAt(category.getUpdatedAt());
        categoryFromDB.save();
    }

    public void updateThumbAttributes(Thumb thumb, Thumb thumbFromDB) {
        thumbFromDB.setNormalUrl(thumb.getNormalUrl());
        thumbFromDB.setRetinaUrl(thumb.getRetinaUrl());
        thumbFromDB.save();
    }

    public void saveOrUpdate(GameCategory category) {
        GameCategory categoryFromDB = GameCategory.findBy(GameCategory.class, "remote_id", category.getRemoteId());

        if (categoryFromDB == null) newCategory(category);
        else updateCategory(category, categoryFromDB);
    }

    public void removeDeletedCategories() {
        List<GameCategory> dbCategories = GameCategory.findAll(GameCategory.class);

        // With an empty table nothing can be deleted, so building the id list is skipped.
        if (!dbCategories.isEmpty()) {
            ArrayList<Integer> apiCategoriesIds = new ArrayList<>();
            for (GameCategory category: categories) {
                apiCategoriesIds.add(category.getRemoteId());
            }

            for (GameCategory category: dbCategories) {
                // Matching is by remote id. For example, API ids [1,3] remove a stored category
                // with id 2.
                if (!apiCategoriesIds.contains(category.getRemoteId())) {
                    hasChanges = true;
                    category.destroy();
                }
            }
        }
    }

}
