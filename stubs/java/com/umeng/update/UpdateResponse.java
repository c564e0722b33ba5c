// Stands in for Umeng update (com.umeng.update.UpdateResponse): the update info, never filled here.
package com.umeng.update;

public class UpdateResponse {
}
