Mine page
