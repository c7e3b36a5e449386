package com.renvirix.data.source.classplan

import com.renvirix.data.entities.FuturePlanInfo
import com.renvirix.data.facades.RemoteFacade
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The plan features of a class, always asked of the backend: a plan change must gate at once.
 */
class ClassPlanRepository(private val remoteFacade: RemoteFacade) {

    private val service = remoteFacade.create(ClassPlanService::class.java)

    suspend fun getClassPlan(classId: String): ClassPlan = remoteFacade.execute { service.getClassPlan(classId) }

    interface ClassPlanService {
        @GET("api/SchoolClasses/{classId}/plan")
        suspend fun getClassPlan(@Path("classId") classId: String): Response<ClassPlan>
    }
}

/**
 * What the plan of a class includes (the premium features: drive, portfolio, check lists; and
 * the class register), who may change it, and the plan bought to follow it, if any.
 */
data class ClassPlan(
    val schoolId: String = "",
    val premiumFeatures: Boolean = false,
    val classRegister: Boolean = false,
    val isPrincipal: Boolean = false,
    val isConnectedToPrincipal: Boolean = false,
    val isSchoolHolder: Boolean = false,
    val futurePlan: FuturePlanInfo? = null
)
